/*
 * Keeps a shared ActivityHolder pointing at the latest activity from lifecycle callbacks: creation
 * and resumption overwrite it, destruction clears it only when it still holds that activity, and
 * the other callbacks do nothing.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final ActivityHolder holder;

    public ActivityTracker(ActivityHolder activityHolder) {
        this.holder = activityHolder;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Set on creation as well as on resume, so an activity is held even before it is resumed.
        this.holder.topActivity = activity;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        ActivityHolder activityHolder = this.holder;
        // Clearing only on a match keeps a newer activity: if B resumed before A is destroyed, the
        // holder still points at B. Intrinsics.areEqual also tolerates a null held value.
        if (Intrinsics.areEqual(activityHolder.topActivity, activity)) {
            activityHolder.topActivity = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        this.holder.topActivity = activity;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
    }
}
