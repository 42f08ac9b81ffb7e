/*
 * Holds typed references to the views of a panel rooted in a LinearLayout, including a header, an
 * item row, a content area and a ScrollView. Instances come only from the constructor, which
 * stores the given views in public final fields; getRoot returns the root.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class ScrollPanelBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Declared as plain View, so only View methods apply without a cast.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout itemLayout;

    @NonNull
    public final ImageView itemIcon;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final TextView footerText;

    /**
     * Arguments are positional, with five LinearLayouts and three TextViews among them, so a
     * swapped pair compiles and leaves a field holding the wrong view.
     */
    public ScrollPanelBinding(@NonNull LinearLayout rootView, @NonNull View divider,
            @NonNull LinearLayout headerLayout, @NonNull TextView titleText,
            @NonNull LinearLayout itemLayout, @NonNull ImageView itemIcon,
            @NonNull TextView itemText, @NonNull LinearLayout infoLayout,
            @NonNull LinearLayout contentLayout, @NonNull ScrollView scrollView,
            @NonNull FrameLayout frame, @NonNull TextView footerText) {
        this.rootView = rootView;
        this.divider = divider;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.itemLayout = itemLayout;
        this.itemIcon = itemIcon;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.frame = frame;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
