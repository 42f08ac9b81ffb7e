package ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class AlbumItemBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    /**
     * selectBox, selectCheck and favoriteCheck are three separate CheckBox views, and each keeps
     * its own checked state.
     */
    @NonNull
    public final CheckBox selectBox;

    @NonNull
    public final ImageView thumbIcon;

    @NonNull
    public final ImageButton moreButton;

    @NonNull
    public final CheckBox selectCheck;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final CheckBox favoriteCheck;

    @NonNull
    public final LinearLayout badgeLayout;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final TextView footerText;

    /**
     * Many parameters share a type (seven TextViews, three CheckBoxes), so swapping two compiles
     * but binds the wrong view. Order follows the field order.
     */
    public AlbumItemBinding(@NonNull FrameLayout rootView, @NonNull CheckBox selectBox,
            @NonNull ImageView thumbIcon, @NonNull ImageButton moreButton,
            @NonNull CheckBox selectCheck, @NonNull TextView nameText, @NonNull TextView sizeText,
            @NonNull LinearLayout infoLayout, @NonNull TextView dateText,
            @NonNull FrameLayout frameContainer, @NonNull TextView durationText,
            @NonNull TextView countText, @NonNull CheckBox favoriteCheck,
            @NonNull LinearLayout badgeLayout, @NonNull TextView labelText,
            @NonNull LinearLayout footerLayout, @NonNull TextView footerText) {
        this.rootView = rootView;
        this.selectBox = selectBox;
        this.thumbIcon = thumbIcon;
        this.moreButton = moreButton;
        this.selectCheck = selectCheck;
        this.nameText = nameText;
        this.sizeText = sizeText;
        this.infoLayout = infoLayout;
        this.dateText = dateText;
        this.frameContainer = frameContainer;
        this.durationText = durationText;
        this.countText = countText;
        this.favoriteCheck = favoriteCheck;
        this.badgeLayout = badgeLayout;
        this.labelText = labelText;
        this.footerLayout = footerLayout;
        this.footerText = footerText;
    }

    /**
     * Always returns the FrameLayout rootView.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
