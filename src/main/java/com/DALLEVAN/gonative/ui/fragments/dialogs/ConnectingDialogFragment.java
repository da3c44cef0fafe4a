/*
 * Shows an indeterminate progress dialog with a fixed title and message. The dialog is built fresh
 * each time the fragment creates it. Callers get instances from getInstance and can use TAG as the
 * fragment tag.
 */
package com.DALLEVAN.gonative.ui.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.DALLEVAN.gonative.R;

public class ConnectingDialogFragment extends DialogFragment {

    public static String TAG="dialog_tag";
    /**
     * Returns a new instance on every call, so no state is shared between shown dialogs.
     */
    public static ConnectingDialogFragment getInstance(){
       return new ConnectingDialogFragment();
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.connection_dialog_fragment_title);
        progressDialog.setMessage(getString(R.string.connection_dialog_fragment_message_text));
        // Indeterminate means a spinner with no progress value, so no caller ever needs to report
        // progress.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
