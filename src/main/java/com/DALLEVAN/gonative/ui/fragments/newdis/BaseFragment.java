package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;

/**
 * Base of every screen fragment: inflates getContentView(), then runs attachFragmentViews and
 * initFragmentViews once per created view. The waiting dialog is the host activity's.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getContentView();

    protected abstract void attachFragmentViews(View rootView);

    protected abstract void initFragmentViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentView(), container, false);
        attachFragmentViews(rootView);
        initFragmentViews();
        return rootView;
    }

    /**
     * The host activity, or null when the fragment is detached.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void showWaitingDialog() {
        if (getBaseActivity() != null) {
            getBaseActivity().showWaitingDialog();
        }
    }

    protected void dismissWaitingDialog() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissWaitingDialog();
        }
    }
}
