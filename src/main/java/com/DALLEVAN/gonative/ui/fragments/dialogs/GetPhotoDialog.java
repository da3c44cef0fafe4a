/*
 * Presents a title-less chooser with four options: a profile or background image, each taken from
 * the camera or the gallery, plus a cancel button. One click handler maps the tapped view's id to
 * the matching callback on the listener set through setImgSelectListener, then closes the dialog.
 * The listener is optional, so with none set a tap still dismisses the dialog but reports nothing.
 * The listener lives in a plain field and is not saved, so a fragment the system re-creates starts
 * with no listener.
 */
package com.DALLEVAN.gonative.ui.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;

public class GetPhotoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Null until setImgSelectListener is called, so every callback in onClick is guarded by a null
     * check.
     */
    private ImgSelecteListner imgSelectListener;

    public void setImgSelectListener(ImgSelecteListner imgSelectListener) {
        this.imgSelectListener = imgSelectListener;
    }

    /**
     * Each tap fires at most one of these callbacks, just before the dialog dismisses itself.
     */
    public interface ImgSelecteListner{
        void getProfileFromCamera();
        void getProfileFromGallery();
        void getBgFromCamera();
        void getBgFromGallery();
    }


    /**
     * The framework needs an empty public constructor to re-create the fragment.
     */
    public GetPhotoDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it runs first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the layout root gets no layout parameters from a
        // container.
        View viewDialog = inflater.inflate(R.layout.dialog_get_photo, null);
        TextView btnCamera=(TextView)viewDialog.findViewById(R.id.btnSourceCamera_GetPhotoDialog);
        TextView btnGallery=(TextView)viewDialog.findViewById(R.id.btnSourceGallery_GetPhotoDialog);
        TextView btnBgCamera=(TextView)viewDialog.findViewById(R.id.btnBackgroundCamera_GetPhotoDialog);
        TextView btnBgGallery=(TextView)viewDialog.findViewById(R.id.btnBackgroundGallery_GetPhotoDialog);

        Button btnCancel=(Button)viewDialog.findViewById(R.id.btnCancel_GetPhotoDialog);
        // This fragment is the click listener for all five views, and onClick tells them apart by
        // view id.
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnBgCamera.setOnClickListener(this);
        btnBgGallery.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return viewDialog;
    }

    @Override
    public void onClick(View view) {
        // An id that matches no case does nothing, and the dialog stays open.
        int id=view.getId();
        switch (id){
            case R.id.btnSourceCamera_GetPhotoDialog:
                if(imgSelectListener!=null)
                imgSelectListener.getProfileFromCamera();
                // Dismisses whether or not a listener was set.
                dismiss();
                break;
            case R.id.btnSourceGallery_GetPhotoDialog:
                if(imgSelectListener!=null)
                imgSelectListener.getProfileFromGallery();
                dismiss();
                break;
            case R.id.btnBackgroundCamera_GetPhotoDialog:
                if(imgSelectListener!=null)
                imgSelectListener.getBgFromCamera();
                dismiss();
                break;
            case R.id.btnBackgroundGallery_GetPhotoDialog:
                if(imgSelectListener!=null)
                imgSelectListener.getBgFromGallery();
                dismiss();
                break;
            // Cancel only closes the dialog and calls no listener method.
            case R.id.btnCancel_GetPhotoDialog:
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
