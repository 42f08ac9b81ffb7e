/*
 * Holds typed references to the views of one layout, rooted in a FrameLayout that getRoot returns.
 * Instances come only from the constructor, so whoever builds one must already have found every
 * view.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class ItemInfoBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout row1;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final TextView text2;

    @NonNull
    public final LinearLayout row2;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView hintText;

    /**
     * Arguments are positional and several share a type, such as five TextViews, so a swapped pair
     * still compiles but fills the wrong fields.
     */
    public ItemInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backButton,
            @NonNull ImageView iconView, @NonNull TextView titleText,
            @NonNull LinearLayout row1, @NonNull ImageView icon2, @NonNull TextView text2,
            @NonNull LinearLayout row2, @NonNull FrameLayout frame,
            @NonNull TextView valueText, @NonNull TextView labelText, @NonNull TextView hintText) {
        // Each field takes its argument as is; nothing is checked or looked up here.
        this.rootView = rootView;
        this.iconView = iconView;
        this.titleText = titleText;
        this.row1 = row1;
        this.icon2 = icon2;
        this.text2 = text2;
        this.row2 = row2;
        this.frame = frame;
        this.valueText = valueText;
        this.labelText = labelText;
        this.hintText = hintText;
    }

    /**
     * Returns the FrameLayout given as rootView.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
