/*
 * Publishes the running application in a static INSTANCE and leaves subclasses an asynchronous
 * createInstance that completes with a Boolean.
 */
package app;

import android.app.Application;
import android.content.Context;

import kotlin.coroutines.Continuation;

public abstract class BaseApplication extends Application {
    public static BaseApplication INSTANCE;

    public abstract Object createInstance(Context context, String str, boolean z, Continuation<? super Boolean> completion);

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // INSTANCE stays null until this runs.
        INSTANCE = this;
    }
}
