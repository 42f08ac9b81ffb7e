/*
 * Holds a lock object, new or supplied; the no-argument constructor also creates a Handler on the
 * main looper.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import n3.h_2;

public final class MainThreadHolder {

    public static MainThreadHolder instance;

    public final Object lock;

    public MainThreadHolder() {
        lock = new Object();
        new Handler(Looper.getMainLooper(), new h_2(1, this));
    }

    public MainThreadHolder(Object lock) {
        this.lock = lock;
    }
}
