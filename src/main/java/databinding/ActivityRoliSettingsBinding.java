/*
 * Holds the views of the settings screen so code reaches them by field instead of by id lookup.
 * The static inflate builds the layout without a parent, finds each required child with require
 * and hands them to the constructor in field order. A missing id stops with an exception that
 * names it. require is also used by the user info binding of the same package, so a change to its
 * lookup or message affects both.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrinix.camera.R;

/** View binding of activity_roli_settings. */
public final class ActivityRoliSettingsBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    /**
     * autoSaveSwitch, frontMirrorSwitch and saveOriginalSwitch are three separate CheckBox views,
     * and each keeps its own checked state.
     */
    @NonNull
    public final CheckBox autoSaveSwitch;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final CheckBox frontMirrorSwitch;

    @NonNull
    public final TextView loginButton;

    @NonNull
    public final TextView originalHintIcon;

    @NonNull
    public final LinearLayout privacyRow;

    @NonNull
    public final TextView proActionButton;

    @NonNull
    public final FrameLayout proCard;

    @NonNull
    public final TextView proDescText;

    @NonNull
    public final TextView proTitleText;

    @NonNull
    public final CheckBox saveOriginalSwitch;

    @NonNull
    public final LinearLayout userAgreementRow;

    @NonNull
    public final TextView userNameText;

    @NonNull
    public final LinearLayout userRow;

    @NonNull
    public final TextView versionText;

    /**
     * Many parameters share a type (seven TextViews, three CheckBoxes), so swapping two compiles
     * but binds the wrong view. Order follows the field order.
     */
    public ActivityRoliSettingsBinding(@NonNull FrameLayout rootView, @NonNull CheckBox autoSaveSwitch,
            @NonNull ImageView avatarImage, @NonNull ImageButton closeButton,
            @NonNull CheckBox frontMirrorSwitch, @NonNull TextView loginButton, @NonNull TextView originalHintIcon,
            @NonNull LinearLayout privacyRow, @NonNull TextView proActionButton,
            @NonNull FrameLayout proCard, @NonNull TextView proDescText,
            @NonNull TextView proTitleText, @NonNull CheckBox saveOriginalSwitch,
            @NonNull LinearLayout userAgreementRow, @NonNull TextView userNameText,
            @NonNull LinearLayout userRow, @NonNull TextView versionText) {
        this.rootView = rootView;
        this.autoSaveSwitch = autoSaveSwitch;
        this.avatarImage = avatarImage;
        this.closeButton = closeButton;
        this.frontMirrorSwitch = frontMirrorSwitch;
        this.loginButton = loginButton;
        this.originalHintIcon = originalHintIcon;
        this.privacyRow = privacyRow;
        this.proActionButton = proActionButton;
        this.proCard = proCard;
        this.proDescText = proDescText;
        this.proTitleText = proTitleText;
        this.saveOriginalSwitch = saveOriginalSwitch;
        this.userAgreementRow = userAgreementRow;
        this.userNameText = userNameText;
        this.userRow = userRow;
        this.versionText = versionText;
    }

    /**
     * Always returns the FrameLayout rootView.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRoliSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing null as parent with attach false returns the layout's top view itself, detached.
        // Because there is no parent, the root's layout_ attributes get no LayoutParams until the
        // caller adds it to a window or container.
        View root = inflater.inflate(R.layout.activity_roli_settings, null, false);
        // The cast requires the layout's top element to be a FrameLayout, or a ClassCastException
        // is thrown here. Each require call takes its type from the constructor parameter at its
        // place, so an id bound to a view of another class fails with a ClassCastException rather
        // than the NullPointerException of a missing id.
        return new ActivityRoliSettingsBinding((FrameLayout) root, require(root, R.id.autoSaveSwitch),
                require(root, R.id.avatarImage), require(root, R.id.closeButton),
                require(root, R.id.frontMirrorSwitch), require(root, R.id.loginButton),
                require(root, R.id.originalHintIcon), require(root, R.id.privacyRow),
                require(root, R.id.proActionButton), require(root, R.id.proCard),
                require(root, R.id.proDescText), require(root, R.id.proTitleText),
                require(root, R.id.saveOriginalSwitch), require(root, R.id.userAgreementRow),
                require(root, R.id.userNameText), require(root, R.id.userRow),
                require(root, R.id.versionText));
    }

    /** The view with this id below root; a layout without it fails as a generated binding does. */
    @NonNull
    static <T extends View> T require(@NonNull View root, int id) {
        // findChildViewById looks through root's children and their subtrees, not root itself, and
        // returns the first match it finds. A root that is no ViewGroup finds nothing.
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // getResourceName turns the id into its full resource name, so the message shows the
            // package, type and entry name of the missing view rather than a raw number.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
