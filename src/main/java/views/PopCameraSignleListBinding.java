/*
 * Holds the views of one inflated popup layout as final fields, so callers reach each row, row
 * icon and value text without lookups. getRoot returns the outer LinearLayout, which is the
 * layout's root.
 */
package views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of roli_more_popup_layout, the camera screen's "more" popup: ratio, grid, timer,
 * timestamp and settings rows. ratioText and timerText are the rows' value texts (ratioValueText,
 * timerValueText).
 */
public final class PopCameraSignleListBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView gridIcon;
    @NonNull
    public final LinearLayout gridItem;
    @NonNull
    public final LinearLayout ratioItem;
    @NonNull
    public final TextView ratioText;
    @NonNull
    public final LinearLayout settingsItem;
    @NonNull
    public final ImageView timerIcon;
    @NonNull
    public final LinearLayout timerItem;
    @NonNull
    public final TextView timerText;
    @NonNull
    public final LinearLayout timestampItem;

    public PopCameraSignleListBinding(@NonNull LinearLayout rootView, @NonNull ImageView gridIcon,
            @NonNull LinearLayout gridItem, @NonNull LinearLayout ratioItem, @NonNull TextView ratioText,
            @NonNull LinearLayout settingsItem, @NonNull ImageView timerIcon, @NonNull LinearLayout timerItem,
            @NonNull TextView timerText, @NonNull LinearLayout timestampItem) {
        this.rootView = rootView;
        this.gridIcon = gridIcon;
        this.gridItem = gridItem;
        this.ratioItem = ratioItem;
        this.ratioText = ratioText;
        this.settingsItem = settingsItem;
        this.timerIcon = timerIcon;
        this.timerItem = timerItem;
        this.timerText = timerText;
        this.timestampItem = timestampItem;
    }

    /**
     * ViewBinding callers attach or measure this view; it is the LinearLayout passed in as
     * rootView.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
