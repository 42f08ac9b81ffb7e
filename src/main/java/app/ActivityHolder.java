package app;

import android.app.Activity;

import runtime.LazyImpl;

public final class ActivityHolder {
    /**
     * A lazy instance built by Factory handle 0, which returns a new ActivityHolder.
     */
    public static final LazyImpl factory;
    public Activity topActivity;

    static {
        Factory factory2 = new Factory(0);
        factory = new LazyImpl(factory2);
    }
}
