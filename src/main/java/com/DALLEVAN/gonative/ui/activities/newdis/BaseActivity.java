package com.DALLEVAN.gonative.ui.activities.newdis;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.Storage;

/**
 * Base of every screen. Subclasses call setContentView in onCreate and set their own fields after
 * it, so the title and the two view hooks run once, from onPostCreate, after onCreate has returned.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog waitingDialog;

    /**
     * Looks up the views.
     */
    protected abstract void attachActivityViews();

    /**
     * Sets listeners and starts loading; runs after attachActivityViews.
     */
    protected abstract void initActivityViews();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setActionBarTitle(getActionBarTitleString());
        attachActivityViews();
        initActivityViews();
    }

    protected String getActionBarTitleString() {
        return getString(R.string.app_name);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected void setActionBarTitleId(int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    public void showWaitingDialog() {
        showWaitingDialog(null, false);
    }

    /**
     * One dialog per activity: a second call while it shows only updates the message and the
     * cancelable flag.
     */
    public void showWaitingDialog(String message, boolean cancelable) {
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this);
        }
        waitingDialog.setMessage(message);
        waitingDialog.setCancelable(cancelable);
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fetches the profile and stores it; a null answer keeps the stored one.
     */
    protected void updateUserData() {
        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(PersoneModel.class) {
            @Override
            public void onSuccessBackground(PersoneModel responseObject) {
                if (responseObject != null) {
                    Storage.getInstance().saveUserProfile(responseObject);
                }
            }
        });
    }
}
