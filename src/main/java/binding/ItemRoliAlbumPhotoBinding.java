/*
 * Holds one album grid cell's views: the photo, the live-video player and its badge, the selection
 * scrim and the check mark. bind resolves them once from an inflated cell root, so the fields can
 * be reused each time the cell shows another photo.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.welrinix.camera.R;
import com.welrinix.camera.album.RoliAlbumSquareFrameLayout;
import com.welrinix.camera.album.RoliLiveVideoView;

/** View binding of item_roli_album_photo, one square cell of the app album. */
public final class ItemRoliAlbumPhotoBinding implements ViewBinding {
    @NonNull
    public final RoliAlbumSquareFrameLayout rootView;
    @NonNull
    public final ImageView checkView;
    @NonNull
    public final TextView liveBadge;
    @NonNull
    public final RoliLiveVideoView liveVideoView;
    @NonNull
    public final ImageView photoImage;
    /**
     * Typed as a plain View, so any view class carrying this id satisfies bind.
     */
    @NonNull
    public final View selectedScrim;

    public ItemRoliAlbumPhotoBinding(@NonNull RoliAlbumSquareFrameLayout rootView,
            @NonNull ImageView checkView, @NonNull TextView liveBadge,
            @NonNull RoliLiveVideoView liveVideoView, @NonNull ImageView photoImage,
            @NonNull View selectedScrim) {
        this.rootView = rootView;
        this.checkView = checkView;
        this.liveBadge = liveBadge;
        this.liveVideoView = liveVideoView;
        this.photoImage = photoImage;
        this.selectedScrim = selectedScrim;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRoliAlbumPhotoBinding bind(@NonNull View rootView) {
        // The root must be a RoliAlbumSquareFrameLayout or the cast throws. Each find's type
        // follows the constructor parameter at the same position, so the argument order matters.
        return new ItemRoliAlbumPhotoBinding((RoliAlbumSquareFrameLayout) rootView,
                find(rootView, R.id.checkView),
                find(rootView, R.id.liveBadge),
                find(rootView, R.id.liveVideoView),
                find(rootView, R.id.photoImage),
                find(rootView, R.id.selectedScrim));
    }

    /**
     * Returns the child with the id or throws a NullPointerException naming the missing resource,
     * so every field is set.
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
