/*
 * A confirmation dialog fragment with a title, an optional message and two buttons, which reports
 * the user's choice to a DialogListener. The newDialog factories fill the fields through the
 * setters, and onCreateDialog reads them when it builds the view, so they must be set before the
 * dialog is shown. These are plain instance fields, not fragment arguments. A dialog rebuilt by
 * the system after a configuration change therefore has them all null: it shows an empty title and
 * the default buttons, and has no listener.
 */
package com.DALLEVAN.gonative.utils.newdis;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;

public class MessagingDialog extends DialogFragment {

    private String message;
    private String title;
    private String confirmButtonText;
    private String cancelButtonText;
    private DialogListener dialogListener;

    /**
     * Message-only form: the title and both button texts are null, so the buttons fall back to the
     * platform yes and no strings.
     */
    public static MessagingDialog newDialog(String message, DialogListener dialogListener) {
        MessagingDialog dialog = new MessagingDialog();
        dialog.setMessage(message);
        dialog.setTitle(null);
        dialog.setConfirmButtonText(null);
        dialog.setCancelButtonText(null);
        dialog.setDialogListener(dialogListener);
        return dialog;
    }

    public static MessagingDialog newDialog(String title, String message, DialogListener dialogListener) {
        MessagingDialog dialog = new MessagingDialog();
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setConfirmButtonText(null);
        dialog.setCancelButtonText(null);
        dialog.setDialogListener(dialogListener);
        return dialog;
    }

    /**
     * An empty or null button text here also falls back to the default label.
     */
    public static MessagingDialog newDialog(String title, String message, String confirmButtonText, String cancelButtonText, DialogListener dialogListener) {
        MessagingDialog dialog = new MessagingDialog();
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setConfirmButtonText(confirmButtonText);
        dialog.setCancelButtonText(cancelButtonText);
        dialog.setDialogListener(dialogListener);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflating with a null root leaves the view without parent layout params, and the builder
        // places it in its own container.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_confirmation, null);

        builder.setView(v);

        TextView titleTextView = (TextView)v.findViewById(R.id.title);
        // A null title sets empty text, and the title view stays visible either way.
        titleTextView.setText(title);

        TextView messageTextView = (TextView) v.findViewById(R.id.message);

        // An empty or null message hides the message view with GONE, so it takes up no space.
        if(TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        }

        Button buttonOk = (Button) v.findViewById(R.id.button_dialog_button_ok);
        if(TextUtils.isEmpty(confirmButtonText)) {
            buttonOk.setText(android.R.string.yes);
        } else {
            buttonOk.setText(confirmButtonText);
        }

        // The listener runs before dismiss, and with a null listener the button still closes the
        // dialog.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onPositiveClick();
                }
                dismiss();
            }
        });

        Button buttonCancel = (Button) v.findViewById(R.id.button_dialog_button_cancel);
        if(TextUtils.isEmpty(cancelButtonText)) {
            buttonCancel.setText(android.R.string.no);
        } else {
            buttonCancel.setText(cancelButtonText);
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onNegativeClick();
                }
                dismiss();
            }
        });

        return builder.create();
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    /**
     * onPositiveClick serves the confirm button and onNegativeClick the cancel button. Closing
     * with back or an outside touch calls neither.
     */
    public interface DialogListener {
        public void onPositiveClick();
        public void onNegativeClick();
    }
}
