/*
 * Shows and hides the shared connecting dialog fragment in a FragmentActivity, and builds a simple
 * blocking progress dialog. showDialog and hideDialog are linked through
 * ConnectingDialogFragment.TAG: hideDialog looks the fragment up by that tag, so it can only close
 * a dialog shown under it. A null activity makes either call do nothing.
 */
package com.DALLEVAN.gonative.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.ui.fragments.dialogs.ConnectingDialogFragment;

public class DialogManager {

    public static void showDialog(FragmentActivity activity){
        if (activity!=null) {
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                ConnectingDialogFragment dialog = ConnectingDialogFragment.getInstance();
                // Errors while showing, such as the IllegalStateException thrown once the activity
                // has saved its state, are printed and swallowed rather than passed to the caller.
                dialog.show(fm, ConnectingDialogFragment.TAG);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void hideDialog(FragmentActivity activity){
        if (activity!=null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            ConnectingDialogFragment dialog = (ConnectingDialogFragment) fm.findFragmentByTag(ConnectingDialogFragment.TAG);
            if (dialog!=null){
                dialog.dismiss();
                fm.beginTransaction().remove(dialog);
            }
        }
    }

    public static Dialog createProgressDialog(Context context){
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(R.string.dialog_manager_text_please_wait));
        // Not cancelable, so the back key cannot close it and the caller must dismiss it.
        progress.setCancelable(false);
        return progress;
    }
}
