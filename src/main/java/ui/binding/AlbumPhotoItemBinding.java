/*
 * Holds one grid cell's views: the photo, a check mark and a scrim over selected photos. inflate
 * builds the cell against the parent to get its layout params and attaches it only when asked.
 * bind then looks up each child and fails on the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.welrinix.camera.R;
import com.welrinix.camera.album.RoliAlbumSquareFrameLayout;

/** View binding of album_photo_item, one square cell of the system album picker. */
public final class AlbumPhotoItemBinding implements ViewBinding {
    @NonNull
    public final RoliAlbumSquareFrameLayout rootView;
    @NonNull
    public final ImageView checkView;
    @NonNull
    public final ImageView photoImage;
    @NonNull
    public final View selectedScrim;

    public AlbumPhotoItemBinding(@NonNull RoliAlbumSquareFrameLayout rootView,
            @NonNull ImageView checkView, @NonNull ImageView photoImage,
            @NonNull View selectedScrim) {
        this.rootView = rootView;
        this.checkView = checkView;
        this.photoImage = photoImage;
        this.selectedScrim = selectedScrim;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumPhotoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attach false gives the cell the parent's LayoutParams
        // while leaving it detached. That is the form needed for views that a RecyclerView or
        // ListView adds on its own.
        View root = inflater.inflate(R.layout.album_photo_item, parent, false);
        // attachToParent true needs a non-null parent, and the cell is added after the parent's
        // existing children.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlbumPhotoItemBinding bind(@NonNull View rootView) {
        // The cast requires the cell's root to be a RoliAlbumSquareFrameLayout.
        return new AlbumPhotoItemBinding((RoliAlbumSquareFrameLayout) rootView,
                find(rootView, R.id.checkView),
                find(rootView, R.id.photoImage),
                find(rootView, R.id.selectedScrim));
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
