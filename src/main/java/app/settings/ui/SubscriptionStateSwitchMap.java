/*
 * Gives each SubscriptionState ordinal a case label from 1 to 3 so that switches can branch on an
 * int; any ordinal left unset stays 0, which matches no label.
 */
package app.settings.ui;

import com.welrinix.camera.user.SubscriptionState;

/**
 * Maps {@link SubscriptionState} ordinals to switch case labels.
 */
public abstract class SubscriptionStateSwitchMap {
    public static final int[] $SwitchMap$com$roli$camera$user$SubscriptionState;

    static {
        int[] mapping = new int[SubscriptionState.values().length];
        // A constant missing at runtime is skipped instead of failing class initialization.
        try {
            mapping[SubscriptionState.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SubscriptionState.ACTIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SubscriptionState.PERMANENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$roli$camera$user$SubscriptionState = mapping;
    }
}
