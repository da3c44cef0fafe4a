package com.DALLEVAN.gonative.ui.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;

/**
 * Asks which network to use. The choice goes to SocialSelecteListner, and the dialog closes after
 * any button.
 */
public class SocialDialog extends DialogFragment implements View.OnClickListener {

    private SocialSelecteListner socialSelectListener;

    /**
     * The listener is held only in this field. A fragment rebuilt by the framework has it null, so
     * its buttons just dismiss.
     */
    public void setSocialListener(SocialSelecteListner socialListener) {
        this.socialSelectListener = socialListener;
    }

    public interface SocialSelecteListner {
        void getFacebook();
        void getTwitter();
    }


    /**
     * The framework needs this public no-argument constructor to re-create the fragment.
     */
    public SocialDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set, after onCreateView returns;
        // calling it later throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = inflater.inflate(R.layout.dialog_social, null);
        ImageView btnFacebook=(ImageView)viewDialog.findViewById(R.id.btnFacebook_ProfileFragmentDialog);
        ImageView btnTwitter=(ImageView)viewDialog.findViewById(R.id.btnTwitter_ProfileFragmentDialog);

        TextView btnCancel=(TextView) viewDialog.findViewById(R.id.btnCancel_ProfileFragmentDialog);
        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return viewDialog;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.btnFacebook_ProfileFragmentDialog:
                // The listener is optional: without one the dialog still closes.
                if(socialSelectListener!=null)
                    socialSelectListener.getFacebook();
                dismiss();
                break;
            case R.id.btnTwitter_ProfileFragmentDialog:
                if(socialSelectListener!=null)
                    socialSelectListener.getTwitter();
                dismiss();
                break;

            // Cancel reports nothing to the listener.
            case R.id.btnCancel_ProfileFragmentDialog:
                dismiss();
                break;

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
