package app.widget;

import com.welrinix.camera.camera.RoliUserEffectOption;

/**
 * Told when an effect of the effect row is tapped.
 */
public interface UserEffectHolder {
    void onEffectClick(RoliUserEffectOption option);
}
