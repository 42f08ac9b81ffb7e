package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

public final class AlbumListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout headerFrame;

    @NonNull
    public final FrameLayout emptyFrame;

    @NonNull
    public final ImageView emptyIcon;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final FrameLayout toolbarFrame;

    @NonNull
    public final TextView countText;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final FrameLayout gridFrame;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final TextView footerText;

    /**
     * Only the RecyclerView itself is held; its rows are not fields of this binding.
     */
    @NonNull
    public final RecyclerView listView;

    /**
     * contentRoot is a second ConstraintLayout, separate from rootView; getRoot returns rootView,
     * never this one.
     */
    @NonNull
    public final ConstraintLayout contentRoot;

    @NonNull
    public final ImageView moreIcon;

    @NonNull
    public final TextView moreText;

    /**
     * Several parameters share a type (five TextViews, four FrameLayouts), so a swapped pair
     * compiles but binds the wrong view.
     */
    public AlbumListBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout headerFrame, @NonNull FrameLayout emptyFrame,
            @NonNull ImageView emptyIcon, @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull FrameLayout toolbarFrame, @NonNull TextView countText,
            @NonNull LinearLayout headerLayout, @NonNull FrameLayout gridFrame,
            @NonNull LinearLayout footerLayout, @NonNull TextView footerText,
            @NonNull RecyclerView listView, @NonNull ConstraintLayout contentRoot,
            @NonNull ImageView moreIcon, @NonNull TextView moreText) {
        this.rootView = rootView;
        this.headerFrame = headerFrame;
        this.emptyFrame = emptyFrame;
        this.emptyIcon = emptyIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.toolbarFrame = toolbarFrame;
        this.countText = countText;
        this.headerLayout = headerLayout;
        this.gridFrame = gridFrame;
        this.footerLayout = footerLayout;
        this.footerText = footerText;
        this.listView = listView;
        this.contentRoot = contentRoot;
        this.moreIcon = moreIcon;
        this.moreText = moreText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
