/*
 * Holds a mutable current Activity, with one shared instance built lazily by Factory handle 0.
 */
package app;

import android.app.Activity;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ActivityHolder {
    public static final Lazy<Object> factory;
    public Activity topActivity;

    static {
        Factory factory2 = new Factory(0);
        factory = LazyKt.lazy(factory2);
    }
}
