// Stand-in helper for the Sinch SDK: each listener is called on the Looper of the thread that added it (main Looper if none).
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ListenerSet<T> {

    private final Map<T, Handler> handlers = new LinkedHashMap<>();

    public synchronized void add(T listener) {
        if (!handlers.containsKey(listener)) {
            Looper looper = Looper.myLooper();
            handlers.put(listener, new Handler(looper != null ? looper : Looper.getMainLooper()));
        }
    }

    public synchronized void remove(T listener) {
        handlers.remove(listener);
    }

    /** Posts the callback for each listener added so far. */
    public synchronized void each(Consumer<T> callback) {
        for (Map.Entry<T, Handler> entry : handlers.entrySet()) {
            T listener = entry.getKey();
            entry.getValue().post(() -> callback.accept(listener));
        }
    }
}
