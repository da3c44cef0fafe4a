/*
 * Shows a single button that asks the hosting MainActivity to show the language list. A tap does
 * nothing when the fragment is detached or hosted by another activity.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;

public class FindNativesFirstFragment extends BaseFragment implements View.OnClickListener {

    // Instance fields
    private Button findNativeButton;

    // Methods
    @Override
    protected int getContentView() {
        return R.layout.fargment_find_natives_first;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        findNativeButton = (Button) rootView.findViewById(R.id.findNativeButton);
    }

    @Override
    protected void initFragmentViews() {
        findNativeButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Ids other than the find button are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.findNativeButton:
                Activity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).showLanguagesFragment();
                }
                break;
        }
    }
}
