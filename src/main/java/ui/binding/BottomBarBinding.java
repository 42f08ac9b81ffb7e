package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

/**
 * Direct view references for the bottom bar, rooted at a FrameLayout. All fields are final and set
 * once.
 */
public final class BottomBarBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final LinearLayout tabCamera;

    @NonNull
    public final LinearLayout tabAlbum;

    @NonNull
    public final LinearLayout tabSettings;

    @NonNull
    public final TextView tabLabel;

    /**
     * tabCamera, tabAlbum and tabSettings are all LinearLayouts, so swapping their arguments
     * compiles but binds the wrong tab.
     */
    public BottomBarBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backButton,
            @NonNull LinearLayout tabCamera, @NonNull LinearLayout tabAlbum,
            @NonNull LinearLayout tabSettings, @NonNull TextView tabLabel) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.tabCamera = tabCamera;
        this.tabAlbum = tabAlbum;
        this.tabSettings = tabSettings;
        this.tabLabel = tabLabel;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
