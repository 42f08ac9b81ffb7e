/*
 * Base for turning an input into an Intent and an activity result back into an output object.
 */
package app.core;

import android.content.Intent;

import androidx.fragment.app.v_2;

public abstract class IntentLauncher {
    /**
     * Returns null unless a subclass overrides it.
     */
    public  MainThreadHolder getSynchronousResult(v_2 ctx, Object input){
        return null;
    }

    public abstract Intent createIntent(v_2 ctx, Object input);

    public  abstract Object parseResult(Intent intent, int resultCode);
}
