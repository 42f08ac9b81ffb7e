/*
 * Gives typed access to the views of the album_list layout. inflate creates the view tree with no
 * parent, resolves each child through find and passes them, with the root, to the constructor in
 * parameter order. find treats every child as required, so a layout lacking one of these ids fails
 * inside inflate with a NullPointerException naming that id, not later at first use.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrinix.camera.R;

public final class AlbumListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout backButton;

    @NonNull
    public final FrameLayout confirmTopButton;

    @NonNull
    public final ImageView confirmTopCheck;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final FrameLayout floatingConfirmButton;

    @NonNull
    public final TextView floatingCountBadge;

    @NonNull
    public final LinearLayout groupButton;

    @NonNull
    public final FrameLayout groupOverlay;

    @NonNull
    public final LinearLayout groupPanel;

    @NonNull
    public final TextView maxSelectToast;

    @NonNull
    public final RecyclerView photoList;

    /**
     * contentRoot is the root itself (id rootLayout), the same view getRoot returns.
     */
    @NonNull
    public final ConstraintLayout contentRoot;

    @NonNull
    public final ImageView titleArrow;

    @NonNull
    public final TextView titleText;

    /**
     * Arguments are positional and several share a type, four FrameLayouts and five TextViews, so
     * a swapped pair in inflate still compiles and binds the wrong view to a field.
     */
    public AlbumListBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout backButton, @NonNull FrameLayout confirmTopButton,
            @NonNull ImageView confirmTopCheck, @NonNull TextView countText, @NonNull TextView emptyText,
            @NonNull FrameLayout floatingConfirmButton, @NonNull TextView floatingCountBadge,
            @NonNull LinearLayout groupButton, @NonNull FrameLayout groupOverlay,
            @NonNull LinearLayout groupPanel, @NonNull TextView maxSelectToast,
            @NonNull RecyclerView photoList, @NonNull ConstraintLayout contentRoot,
            @NonNull ImageView titleArrow, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.confirmTopButton = confirmTopButton;
        this.confirmTopCheck = confirmTopCheck;
        this.countText = countText;
        this.emptyText = emptyText;
        this.floatingConfirmButton = floatingConfirmButton;
        this.floatingCountBadge = floatingCountBadge;
        this.groupButton = groupButton;
        this.groupOverlay = groupOverlay;
        this.groupPanel = groupPanel;
        this.maxSelectToast = maxSelectToast;
        this.photoList = photoList;
        this.contentRoot = contentRoot;
        this.titleArrow = titleArrow;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumListBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the root detached, so the caller adds
        // getRoot to its container; root layout attributes that need a parent are not applied
        // here.
        View root = inflater.inflate(R.layout.album_list, null, false);
        // The layout's root element must be a ConstraintLayout, or this cast throws
        // ClassCastException.
        return new AlbumListBinding((ConstraintLayout) root, find(root, R.id.backButton),
                find(root, R.id.confirmTopButton), find(root, R.id.confirmTopCheck),
                find(root, R.id.countText), find(root, R.id.emptyText),
                find(root, R.id.floatingConfirmButton), find(root, R.id.floatingCountBadge),
                find(root, R.id.groupButton), find(root, R.id.groupOverlay),
                find(root, R.id.groupPanel), find(root, R.id.maxSelectToast),
                find(root, R.id.photoList), (ConstraintLayout) root,
                find(root, R.id.titleArrow), find(root, R.id.titleText));
    }

    /**
     * T is inferred from each constructor parameter and is unchecked at runtime, so an id whose
     * view has another class throws ClassCastException when the value is passed in inflate.
     */
    private static <T extends View> T find(View rootView, int id) {
        // Searches the subtrees under the root's children, not the root itself; null means the id
        // is absent from them.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // getResourceName gives the full name with package, type and entry, such as one ending
            // in id/backButton.
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
