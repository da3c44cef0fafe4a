/*
 * Shows an email and password form, a forgot-password link and three social sign-in icons, and
 * routes all of them through one onClick switch. Email login first checks locally that neither
 * field is empty, showing a toast for the first empty one, and then hands both values to the
 * hosting AuthActivity. The social logins are also forwarded to the host, while forgot password
 * starts ForgotActivity directly. Every action meant for AuthActivity is dropped when the fragment
 * is detached or hosted elsewhere.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.ui.activities.ForgotActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    // Instance fields
    private EditText loginEmail;
    private EditText loginPassword;
    private Button btnLogin;
    private TextView loginForgot;

    private ImageView facebookLogin;
    private ImageView twitterLogin;
    private ImageView googleLogin;


    @Override
    protected int getContentView() {
        return R.layout.fragment_login;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        loginEmail = (EditText) rootView.findViewById(R.id.email_LoginFragment);
        loginPassword = (EditText) rootView.findViewById(R.id.password_LoginFragment);
        btnLogin = (Button) rootView.findViewById(R.id.btnLogin_LoginFragment);
        loginForgot = (TextView) rootView.findViewById(R.id.textLoginForgot_LoginFragment);
        facebookLogin = (ImageView) rootView.findViewById(R.id.facebook_LoginFragment);
        twitterLogin = (ImageView) rootView.findViewById(R.id.twitter_LoginFragment);
        googleLogin = (ImageView) rootView.findViewById(R.id.google_LoginFragment);
    }

    /**
     * Uses the views set in attachFragmentViews. All five clickable views share this fragment as
     * their listener.
     */
    @Override
    protected void initFragmentViews() {
        loginForgot.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        loginEmail.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        loginPassword.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());

        btnLogin.setOnClickListener(this);
        loginForgot.setOnClickListener(this);
        facebookLogin.setOnClickListener(this);
        twitterLogin.setOnClickListener(this);
        googleLogin.setOnClickListener(this);
    }

    /**
     * Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textLoginForgot_LoginFragment:
                onForgotClick();
                break;
            case R.id.btnLogin_LoginFragment:
                onLoginButtonClick();
                break;
            case R.id.twitter_LoginFragment:
                twitterLogin();
                break;
            case R.id.google_LoginFragment:
                googleLogin();
                break;
            case R.id.facebook_LoginFragment:
                facebookLogin();
                break;
        }
    }

    /**
     * Passes the text as typed, without trimming, so a field that holds only spaces passes the
     * check.
     */
    public void onLoginButtonClick() {
        String email = loginEmail.getText().toString();
        String password = loginPassword.getText().toString();

        if (checkValid(email, password)) {
            Activity activity = getActivity();
            if (activity != null && activity instanceof AuthActivity) {
                ((AuthActivity) activity).loginUser(email, password);
            }
        }

    }

    private boolean checkValid(String email, String password) {
        boolean success = false;
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), R.string.login_fragment_toast_no_email, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.login_fragment_toast_no_password, Toast.LENGTH_SHORT).show();
        } else success = true;
        return success;
    }

    /**
     * Starts ForgotActivity itself instead of going through AuthActivity, so it works whatever the
     * host activity is.
     */
    public void onForgotClick() {
        startActivity(ForgotActivity.getLaunchIntent(getActivity()));
    }

    /**
     * Forwarded only when the host is an AuthActivity.
     */
    private void facebookLogin() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).facebookLogin();
        }
    }

    private void twitterLogin() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).twitterLogin();
        }
    }

    private void googleLogin() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).googleLogin();
        }
    }
}
