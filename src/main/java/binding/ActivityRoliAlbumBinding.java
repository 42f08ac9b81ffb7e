/*
 * Holds the album screen's views as final fields, resolved once so the screen reaches its top bar,
 * group panel, photo grid, empty state and bottom action bar without repeated lookups. inflate
 * builds the layout and hands its root to bind. bind resolves each child id through find and
 * passes the views to the constructor in parameter order. getRoot returns that root for the screen
 * to show.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.welrinix.camera.R;

/** View binding of activity_roli_album, the app album's grid with its group panel and select bar. */
public final class ActivityRoliAlbumBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView backButton;
    @NonNull
    public final TextView backToCameraButton;
    @NonNull
    public final LinearLayout bottomActionBar;
    @NonNull
    public final TextView deleteButton;
    @NonNull
    public final TextView downloadButton;
    @NonNull
    public final TextView emptyShootButton;
    @NonNull
    public final LinearLayout emptyState;
    @NonNull
    public final LinearLayout groupButton;
    @NonNull
    public final FrameLayout groupOverlay;
    @NonNull
    public final LinearLayout groupPanel;
    @NonNull
    public final ScrollView groupPanelScroll;
    @NonNull
    public final RecyclerView photoList;
    @NonNull
    public final LinearLayout selectButton;
    /**
     * Typed as an ImageView although it sits among text fields; the view with this id must be an
     * ImageView or bind fails with a ClassCastException.
     */
    @NonNull
    public final ImageView selectCheckText;
    @NonNull
    public final TextView selectText;
    @NonNull
    public final TextView selectedCountText;
    @NonNull
    public final ImageView titleArrow;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final FrameLayout topBar;

    public ActivityRoliAlbumBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton,
            @NonNull TextView backToCameraButton, @NonNull LinearLayout bottomActionBar,
            @NonNull TextView deleteButton, @NonNull TextView downloadButton,
            @NonNull TextView emptyShootButton, @NonNull LinearLayout emptyState,
            @NonNull LinearLayout groupButton, @NonNull FrameLayout groupOverlay,
            @NonNull LinearLayout groupPanel, @NonNull ScrollView groupPanelScroll,
            @NonNull RecyclerView photoList, @NonNull LinearLayout selectButton,
            @NonNull ImageView selectCheckText, @NonNull TextView selectText,
            @NonNull TextView selectedCountText, @NonNull ImageView titleArrow,
            @NonNull TextView titleText, @NonNull FrameLayout topBar) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.backToCameraButton = backToCameraButton;
        this.bottomActionBar = bottomActionBar;
        this.deleteButton = deleteButton;
        this.downloadButton = downloadButton;
        this.emptyShootButton = emptyShootButton;
        this.emptyState = emptyState;
        this.groupButton = groupButton;
        this.groupOverlay = groupOverlay;
        this.groupPanel = groupPanel;
        this.groupPanelScroll = groupPanelScroll;
        this.photoList = photoList;
        this.selectButton = selectButton;
        this.selectCheckText = selectCheckText;
        this.selectText = selectText;
        this.selectedCountText = selectedCountText;
        this.titleArrow = titleArrow;
        this.titleText = titleText;
        this.topBar = topBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRoliAlbumBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root unattached, so
        // whoever uses the binding attaches getRoot itself.
        return bind(inflater.inflate(R.layout.activity_roli_album, null, false));
    }

    @NonNull
    public static ActivityRoliAlbumBinding bind(@NonNull View rootView) {
        // Each find call's view type is inferred from the constructor parameter at the same
        // position, so the argument order must follow the constructor exactly. A view of another
        // class at an id throws ClassCastException, and the root must itself be a LinearLayout.
        return new ActivityRoliAlbumBinding((LinearLayout) rootView,
                find(rootView, R.id.backButton),
                find(rootView, R.id.backToCameraButton),
                find(rootView, R.id.bottomActionBar),
                find(rootView, R.id.deleteButton),
                find(rootView, R.id.downloadButton),
                find(rootView, R.id.emptyShootButton),
                find(rootView, R.id.emptyState),
                find(rootView, R.id.groupButton),
                find(rootView, R.id.groupOverlay),
                find(rootView, R.id.groupPanel),
                find(rootView, R.id.groupPanelScroll),
                find(rootView, R.id.photoList),
                find(rootView, R.id.selectButton),
                find(rootView, R.id.selectCheckText),
                find(rootView, R.id.selectText),
                find(rootView, R.id.selectedCountText),
                find(rootView, R.id.titleArrow),
                find(rootView, R.id.titleText),
                find(rootView, R.id.topBar));
    }

    /**
     * Shared by every lookup: it returns the child with that id or throws a NullPointerException
     * naming the resource, such as "Missing required view with ID: <package>:id/photoList" when
     * the grid is absent, so no binding is built with a null field.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
