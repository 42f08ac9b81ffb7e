/*
 * Writes a settings switch's new state straight into the settings store, with the type choosing
 * which setting.
 */
package app.settings.ui;

import android.widget.CompoundButton;

import com.welrinix.camera.settings.RoliSettingsStore;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;

    public SettingsSwitchListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (type) {
            case 0:
                RoliSettingsStore.INSTANCE.setAutoSaveToAlbum(checked);
                break;
            case 1:
                RoliSettingsStore.INSTANCE.setSaveOriginal(checked);
                break;
            // Types 0 and 1 set the album and original-image options; any other type sets front
            // camera mirroring.
            default:
                RoliSettingsStore.INSTANCE.setFrontCameraMirror(checked);
        }

    }
}
