/*
 * A ResultReceiver whose listener can be swapped or cleared at any time; each result goes to
 * whichever Receiver is attached when it is delivered on the handler.
 */
package com.DALLEVAN.gonative.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Passes results to the attached Receiver; with none attached they are dropped.
 */
public class DetachableResultReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The field is read when each result is delivered, not when the receiver is built, so
        // setReceiver may be called before or after results are sent.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
