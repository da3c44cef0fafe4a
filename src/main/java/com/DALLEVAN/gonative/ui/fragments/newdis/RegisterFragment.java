/*
 * Collects a name, email, password and its confirmation, validates them, and passes the first
 * three to the hosting AuthActivity for registration. attachFragmentViews binds the layout's views
 * to fields, and initFragmentViews then styles the button and agreement text and registers this
 * fragment as the click listener for all five clickable views, so it must run after the binding.
 * onClick dispatches on the view id: the register button runs validation, the agreement text opens
 * the terms page, and each social icon asks AuthActivity for its email-entry screen with a
 * provider constant. Nothing is handed off when the host is not an AuthActivity.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.WebAcitivity;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private TextView textSignAgree;

    private EditText userName;
    private EditText userEmail;
    private EditText userPassword;
    private EditText userConfirmPassword;

    private Button btnRegister;

    private ImageView facebookLogin;
    private ImageView twitterLogin;
    private ImageView googleLogin;


    @Override
    protected int getContentView() {
        return R.layout.fragment_register;
    }

    @Override
    protected void attachFragmentViews(View v) {
        textSignAgree = (TextView) v.findViewById(R.id.textSignAgree_RegisterFragment);
        userName = (EditText) v.findViewById(R.id.userName_RegisterFragment);
        userEmail = (EditText) v.findViewById(R.id.email_RegisterFragment);
        userPassword = (EditText) v.findViewById(R.id.password_RegisterFragment);
        userConfirmPassword = (EditText) v.findViewById(R.id.confirmPassword_RegisterFragment);
        btnRegister = (Button) v.findViewById(R.id.btnRegister_RegisterFragment);
        facebookLogin = (ImageView) v.findViewById(R.id.facebook_RegisterFragment);
        twitterLogin = (ImageView) v.findViewById(R.id.twitter_RegisterFragment);
        googleLogin = (ImageView) v.findViewById(R.id.google_RegisterFragment);
    }

    @Override
    protected void initFragmentViews() {
        btnRegister.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        String txtStart = getResources().getString(R.string.register_fragment_text_sign_agree);
        String txtEnd = getResources().getString(R.string.register_fragment_text_sign_agremment_end);
        SpannableString spannableString = new SpannableString(txtStart+" "+txtEnd);
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), txtStart.length()+1,
                spannableString.length() ,0);
        textSignAgree.setText(spannableString);

        // Every listener registered here is this fragment, so a new clickable view also needs a
        // case in onClick, or its clicks are ignored.
        textSignAgree.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        facebookLogin.setOnClickListener(this);
        twitterLogin.setOnClickListener(this);
        googleLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through without any action.
        switch (v.getId()) {
            case R.id.twitter_RegisterFragment:
                twitterLogin();
                break;
            case R.id.google_RegisterFragment:
                googleLogin();
                break;
            case R.id.facebook_RegisterFragment:
                facebookLogin();
                break;
            case R.id.textSignAgree_RegisterFragment:
                showTerms();
                break;
            case R.id.btnRegister_RegisterFragment:
                onSignButtonClick();
                break;
        }
    }

    /**
     * Opens WebAcitivity on the terms link from resources.
     */
    private void showTerms() {
        startActivity(WebAcitivity.getLaunchIntent(getActivity(), getString(R.string.register_fragment_terms_link)));
    }

    /**
     * Reads the three fields as typed, with no trimming, and forwards them only if checkValid
     * passes. The confirmation field is checked inside checkValid and is not passed on.
     */
    public void onSignButtonClick() {
        String name = userName.getText().toString();
        String email = userEmail.getText().toString();
        String password = userPassword.getText().toString();
        if (checkValid(name, email, password)) {
            Activity activity = getActivity();
            if (activity != null && activity instanceof AuthActivity) {
                ((AuthActivity) activity).registerUser(name, email, password);
            }
        }
    }

    /**
     * Checks run in a fixed order through an else-if chain, so at most one toast appears, naming
     * the first problem found: empty name, empty email, email not matching Android's EMAIL_ADDRESS
     * pattern, empty password, then a confirmation mismatch. A name made only of spaces is not
     * empty to TextUtils.isEmpty and passes.
     */
    private boolean checkValid(String name, String email, String password) {
        boolean ret = true;
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.register_fragment_toast_no_name, Toast.LENGTH_SHORT).show();
            ret = false;
        }
        else if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), R.string.register_fragment_toast_no_email, Toast.LENGTH_SHORT).show();
            ret = false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(getActivity(), R.string.register_fragment_toast_valid_email, Toast.LENGTH_SHORT).show();
            ret = false;
        }
        else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.register_fragment_toast_no_password, Toast.LENGTH_SHORT).show();
            ret = false;
        }
        else if (!password.equals(userConfirmPassword.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.register_fragment_toast_different_password), Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    /**
     * Each social handler differs only in the AuthActivity constant it passes to
     * showEnterEmailFragment.
     */
    private void facebookLogin() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).showEnterEmailFragment(AuthActivity.FaceBook);
        }
    }

    private void twitterLogin() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).showEnterEmailFragment(AuthActivity.Twitter);
        }
    }

    private void googleLogin() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).showEnterEmailFragment(AuthActivity.GooglePlus);
        }
    }

}
