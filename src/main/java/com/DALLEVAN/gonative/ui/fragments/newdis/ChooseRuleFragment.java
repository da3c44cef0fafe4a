/*
 * Shows a title and two buttons that let the user choose between student and teacher sign-up, then
 * passes the choice to the hosting AuthActivity. Once the views are looked up, each button gets a
 * typeface and a click listener that calls onSignStudentButtonClick or onSignTeacherButtonClick.
 * Each of those forwards the click only when the fragment is attached to an AuthActivity.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;

public class ChooseRuleFragment extends BaseFragment {

    // Instance fields
    private TextView title;
    private Button btnStudent;
    private Button btnTeacher;

    /**
     * Takes no arguments, so each call returns a fresh fragment with no state.
     */
    public static ChooseRuleFragment getInstanceFragment() {
        return new ChooseRuleFragment();
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_choose_rule;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        title = (TextView) rootView.findViewById(R.id.textTitle_ChooseRuleFragment);
        btnStudent = (Button) rootView.findViewById(R.id.btnStudent_ChooseRuleFragment);
        btnTeacher = (Button) rootView.findViewById(R.id.btnTeacher_ChooseRuleFragment);
    }

    /**
     * Dereferences the three fields set in attachFragmentViews, so that method must run first. A
     * view missing from the layout would fail here.
     */
    @Override
    protected void initFragmentViews() {
        btnStudent.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        btnTeacher.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        title.setTypeface(TypefaceFactory.getInstanceFactory().getCaviarDreamsBoldTypeface());
        btnStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignStudentButtonClick();
            }
        });
        btnTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignTeacherButtonClick();
            }
        });
    }

    /**
     * When the fragment is detached (getActivity is null) or hosted by another activity, the click
     * is dropped without feedback.
     */
    public void onSignStudentButtonClick() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).onSignStudentClick();
        }
    }

    public void onSignTeacherButtonClick() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthActivity) {
            ((AuthActivity) activity).onSignTeacherClick();
        }
    }
}
