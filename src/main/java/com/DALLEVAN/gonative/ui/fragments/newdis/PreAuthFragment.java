/*
 * Shows sign-in and join buttons that ask the hosting AuthActivity to show the login form or the
 * register form. One onClick switch handles both buttons, and neither acts when the fragment is
 * detached or hosted by another activity.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;

public class PreAuthFragment extends BaseFragment implements View.OnClickListener {

    // Instance fields
    private Button btnSignIn;
    private Button btnJoinNow;

    @Override
    protected int getContentView() {
        return R.layout.fragment_pre_auth;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        btnSignIn = (Button) rootView.findViewById(R.id.signIn_PreAuthFragment);
        btnJoinNow = (Button) rootView.findViewById(R.id.joinNow_PreAuthFragment);
    }

    @Override
    protected void initFragmentViews() {
        btnJoinNow.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.joinNow_PreAuthFragment:
                registerUser();
                break;
            case R.id.signIn_PreAuthFragment:
                loginUser();
                break;
        }
    }

    /**
     * Package-private, so other classes in this package can trigger the same switch as the join
     * button.
     */
    void registerUser() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).showRegisterFragment();
        }
    }

    /**
     * Forwarded only when the host is an AuthActivity, like registerUser.
     */
    void loginUser() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).showLoginFragment();
        }
    }

}
