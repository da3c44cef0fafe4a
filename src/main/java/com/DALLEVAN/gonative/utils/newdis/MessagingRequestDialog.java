/*
 * Asks the user to type a message to the named teacher and passes the non-empty text to an
 * OnPositiveListener. The listener and name live in plain fields set by newDialog, so onCreate
 * uses the listener to spot a rebuilt instance and close it. The EditText is kept in a field so
 * that onOkClicked can read it after onCreateDialog has built the view.
 */
package com.DALLEVAN.gonative.utils.newdis;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;

public class MessagingRequestDialog extends DialogFragment {

    private OnPositiveListener positiveListener;
    private String teacherName;
    private EditText editText;

    /**
     * teacherName is the name shown in the prompt text.
     */
    public static MessagingRequestDialog newDialog(String teacherName, OnPositiveListener okListener) {
        MessagingRequestDialog dialog = new MessagingRequestDialog();
        dialog.setPositiveOnClickListener(okListener);
        dialog.setTeacherName(teacherName);
        return dialog;
    }

    private void onOkClicked(){
        // If the text is empty or there is no listener, the dialog stays open and OK does nothing.
        // Only OK with text closes it, and text made only of spaces counts as non-empty.
        if (!editText.getText().toString().isEmpty() && positiveListener != null){
            positiveListener.onOkClick(editText.getText().toString());
            dismiss();
        }
    }

    /**
     * Rebuilt by the system, after a rotation say, the dialog has neither the name nor the
     * listener, so it closes without showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (positiveListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_confirmation_edittext, null);

        builder.setView(v);

        editText = (EditText) v.findViewById(R.id.messageText);

        TextView textView = (TextView) v.findViewById(R.id.message);
        // The prompt is the resource string, a space, the name and a period, so the name "X" gives
        // "<prompt> X. ". A null name shows as "null".
        textView.setText(getString(R.string.dialog_message) + " " + teacherName + ". ");

        Button buttonOk = (Button) v.findViewById(R.id.button_dialog_button_ok);
        buttonOk.setText(android.R.string.yes);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });

        Button buttonCancel = (Button) v.findViewById(R.id.button_dialog_button_cancel);
        buttonCancel.setText(android.R.string.no);
        // Cancel closes the dialog without calling the listener, which has no cancel callback.
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }


    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }


    public void setPositiveOnClickListener(OnPositiveListener listener){
        positiveListener = listener;
    }

    /**
     * Receives the entered text exactly as typed, untrimmed.
     */
    public interface OnPositiveListener{
        public void onOkClick(String text);
    }
}
