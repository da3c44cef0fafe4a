/*
 * Carries the outcome of a background request back to a screen. Callers attach an activity or
 * support fragment through weak references, then call deliverSuccess or deliverError. That runs
 * the matching callback on the UI thread while the screen is alive, and the Background variant on
 * a new thread otherwise. The weak references let a finished activity be collected while a request
 * is still pending.
 */
package com.DALLEVAN.gonative.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 *         Class for communication of response from service to UI
 */
public abstract class NetworkListener<T> {

    /**
     * Only the constructors that take a Class set this, so otherwise getType returns null.
     */
    private Class<T> type;

    public Class<T> getType() {
        return type;
    }

    protected NetworkListener(Activity activity, Class<T> type) {
        attachActivity(activity);
        this.type = type;
    }

    protected NetworkListener(Fragment fragment, Class<T> type) {
        attachFragment(fragment);
        this.type = type;
    }

    protected NetworkListener(Activity activity) {
        attachActivity(activity);
    }

    protected NetworkListener(Fragment fragment) {
        attachFragment(fragment);
    }

    protected NetworkListener(Class<T> type) {
        this.type = type;
    }

    public NetworkListener() {
    }

    private WeakReference<Activity> activity;
    private WeakReference<Fragment> fragment;

    public final void attachActivity(Activity activity) {
        if (activity != null) {
            this.activity = new WeakReference<>(activity);
        }
    }

    public final void attachFragment(Fragment fragment) {
        if (fragment != null) {
            this.fragment = new WeakReference<>(fragment);
        }
    }

    /**
     * @return the activity, if we have one attached with a weak reference, null otherwise.
     */
    private Activity getActivity() {
        // The activity reference wins: when one was attached, a fragment is not consulted even
        // after the activity is gone or finishing.
        if (activity != null) {
            Activity activity = this.activity.get();
            return (activity == null || activity.isFinishing()) ? null : activity;
        } else if (fragment != null) {
            Fragment frag = fragment.get();
            // A fragment that is detached or collected gives null rather than its host activity.
            return (frag == null || !frag.isAdded()) ? null : frag.getActivity();
        } else {
            return null;
        }
    }

    private void deliver(Runnable run) {
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(run);
        } else {
            new Thread(run).start();
        }
    }

    public final void deliverSuccess(final T response) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // The liveness check runs again inside the Runnable, so an activity that begins
                // finishing after the post still routes to onSuccessBackground, which then runs on
                // the UI thread.
                if (getActivity() != null) {
                    onSuccess(response);
                } else {
                    onSuccessBackground(response);
                }
            }
        });
    }

    public final void deliverError(final String error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    onFailure(error);
                } else {
                    onFailureBackground(error);
                }
            }
        });
    }

    /**
     * Called on the UI thread while the attached activity is still available
     */
    public void onSuccess(T responseObject) {
    }

    /**
     * Called on the UI thread while the attached activity is still available
     */
    public void onFailure(String errorMessage) {
    }

    public void onSuccessBackground(T responseObject) {
    }

    public void onFailureBackground(String errorMessage) {
    }

}
