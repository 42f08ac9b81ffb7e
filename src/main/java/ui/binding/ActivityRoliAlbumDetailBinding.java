/*
 * Holds the views of the album detail screen: the photo pager, a live video view, an empty-state
 * text and the top and bottom controls. inflate builds the layout with no parent and looks up
 * every child with find, which throws a NullPointerException naming the first id it cannot locate.
 * The views go to the constructor in field order. The root must be a ConstraintLayout and each id
 * must resolve to the class of its parameter, or a ClassCastException follows.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.welrinix.camera.album.RoliLiveVideoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrinix.camera.R;

/**
 * Each field is final and set once by the constructor, so a binding keeps the same views for its
 * whole life; each new inflate gives a separate set of views.
 */
public final class ActivityRoliAlbumDetailBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout backButton;

    @NonNull
    public final LinearLayout bottomActionBar;

    @NonNull
    public final ImageView cameraIcon;

    @NonNull
    public final TextView cameraNameText;

    @NonNull
    public final ImageButton deleteButton;

    @NonNull
    public final ImageButton downloadButton;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final RoliLiveVideoView liveVideoView;

    @NonNull
    public final ViewPager photoPager;

    /**
     * Parameters follow the field order above. Swapping two views of the same type would compile
     * but bind the wrong widget.
     */
    public ActivityRoliAlbumDetailBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout backButton, @NonNull LinearLayout bottomActionBar,
            @NonNull ImageView cameraIcon, @NonNull TextView cameraNameText,
            @NonNull ImageButton deleteButton, @NonNull ImageButton downloadButton,
            @NonNull TextView emptyText, @NonNull RoliLiveVideoView liveVideoView,
            @NonNull ViewPager photoPager) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.bottomActionBar = bottomActionBar;
        this.cameraIcon = cameraIcon;
        this.cameraNameText = cameraNameText;
        this.deleteButton = deleteButton;
        this.downloadButton = downloadButton;
        this.emptyText = emptyText;
        this.liveVideoView = liveVideoView;
        this.photoPager = photoPager;
    }

    /**
     * Always returns rootView, the ConstraintLayout passed first to the constructor.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRoliAlbumDetailBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_roli_album_detail, null, false);
        // Arguments are evaluated left to right, so backButton is checked first and the exception
        // names the earliest missing id in this list.
        return new ActivityRoliAlbumDetailBinding((ConstraintLayout) root, find(root, R.id.backButton),
                find(root, R.id.bottomActionBar), find(root, R.id.cameraIcon),
                find(root, R.id.cameraNameText), find(root, R.id.deleteButton),
                find(root, R.id.downloadButton), find(root, R.id.emptyText),
                find(root, R.id.liveVideoView), find(root, R.id.photoPager));
    }

    private static <T extends View> T find(View rootView, int id) {
        // Only the children of rootView and their subtrees are searched. rootView itself never
        // matches, so an id set on the root is reported missing.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
