/*
 * Gives typed access to the views of the camera_fragment layout. inflate creates the tree with no
 * parent and hands it to bind, which looks up each child with findViewById and passes the results,
 * with the root, to the constructor in parameter order. Some fields are named apart from their
 * ids, such as controlsLayout, which is filled from captureRow. bind can also be used alone on a
 * view inflated elsewhere, as long as its root is a ConstraintLayout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gcssloop.widget.RCFrameLayout;
import com.welrinix.camera.R;
import com.welrinix.camera.camera.RoliCameraPreviewView;
import com.welrinix.camera.widget.RoliCameraPickerPanelView;
import com.welrinix.camera.widget.RoliExposureAdjustView;
import com.welrinix.camera.widget.RoliTemperatureAdjustView;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding, whose only required member is getRoot.
 */
public final class CameraFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Each field's declared class is what bind's call casts to, so the element at its id must be
     * that class or a subclass, or bind throws ClassCastException; this matters most for the
     * custom view classes.
     */
    @NonNull
    public final RoliCameraPickerPanelView cameraPickerPanel;

    /**
     * Typed as its custom class, so callers reach that class's own methods through this field
     * without a cast.
     */
    @NonNull
    public final RoliCameraPreviewView cameraPreviewView;

    /**
     * captureInteractionBlocker and frontFlashOverlay are typed as plain View, so only View methods
     * are available on them without a cast.
     */
    @NonNull
    public final View captureInteractionBlocker;

    /**
     * Filled from the captureRow id; renaming that id means changing bind, not this field.
     */
    @NonNull
    public final LinearLayout controlsLayout;

    @NonNull
    public final RoliExposureAdjustView exposureAdjustView;

    @NonNull
    public final ImageView exposureButton;

    @NonNull
    public final ImageView flashButton;

    @NonNull
    public final View frontFlashOverlay;

    @NonNull
    public final FrameLayout galleryButton;

    @NonNull
    public final ImageView galleryPlaceholderIcon;

    @NonNull
    public final ProgressBar galleryProgressBar;

    /**
     * Declared as RCFrameLayout rather than a platform FrameLayout, so the layout element must be
     * that class.
     */
    @NonNull
    public final RCFrameLayout galleryThumbContainer;

    @NonNull
    public final ImageView galleryThumbImage;

    @NonNull
    public final ImageView importButton;

    /**
     * Typed ImageButton, unlike the ImageView buttons, so the layout element at this id must be an
     * ImageButton.
     */
    @NonNull
    public final ImageButton moreButton;

    @NonNull
    public final TextView permissionAgreeButton;

    @NonNull
    public final TextView permissionContent;

    @NonNull
    public final TextView permissionDenyButton;

    @NonNull
    public final LinearLayout permissionPanel;

    @NonNull
    public final FrameLayout cameraFrame;

    /**
     * rootLayout is the root itself, by its id; getRoot returns it as rootView.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final FrameLayout selectedCameraEntryContainer;

    @NonNull
    public final ImageView selectedCameraIcon;

    @NonNull
    public final TextView selectedCameraTrialText;

    @NonNull
    public final FrameLayout shutterButton;

    @NonNull
    public final ImageView switchCameraButton;

    @NonNull
    public final RoliTemperatureAdjustView temperatureAdjustView;

    @NonNull
    public final ImageView temperatureButton;

    /**
     * Filled from the topBar id, not an id named extraLayout.
     */
    @NonNull
    public final LinearLayout extraLayout;

    @NonNull
    public final FrameLayout bottomControlsContainer;

    @NonNull
    public final TextView timerOverlayText;

    /**
     * Arguments are positional and many share a type, eight ImageViews, five FrameLayouts and five
     * TextViews, so swapping two in bind still compiles and puts a view in the wrong field; keep
     * bind's argument order in step with this list.
     */
    public CameraFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull RoliCameraPickerPanelView cameraPickerPanel, @NonNull RoliCameraPreviewView cameraPreviewView,
            @NonNull View captureInteractionBlocker, @NonNull LinearLayout controlsLayout,
            @NonNull RoliExposureAdjustView exposureAdjustView, @NonNull ImageView exposureButton,
            @NonNull ImageView flashButton, @NonNull View frontFlashOverlay,
            @NonNull FrameLayout galleryButton, @NonNull ImageView galleryPlaceholderIcon,
            @NonNull ProgressBar galleryProgressBar, @NonNull RCFrameLayout galleryThumbContainer,
            @NonNull ImageView galleryThumbImage, @NonNull ImageView importButton,
            @NonNull ImageButton moreButton, @NonNull TextView permissionAgreeButton,
            @NonNull TextView permissionContent, @NonNull TextView permissionDenyButton,
            @NonNull LinearLayout permissionPanel, @NonNull FrameLayout cameraFrame,
            @NonNull ConstraintLayout rootLayout, @NonNull FrameLayout selectedCameraEntryContainer,
            @NonNull ImageView selectedCameraIcon, @NonNull TextView selectedCameraTrialText,
            @NonNull FrameLayout shutterButton, @NonNull ImageView switchCameraButton,
            @NonNull RoliTemperatureAdjustView temperatureAdjustView, @NonNull ImageView temperatureButton,
            @NonNull LinearLayout extraLayout, @NonNull FrameLayout bottomControlsContainer,
            @NonNull TextView timerOverlayText) {
        // Plain reference assignments; the constructor does no lookups or checks, so it can be
        // called directly with views found another way.
        this.rootView = rootView;
        this.cameraPickerPanel = cameraPickerPanel;
        this.cameraPreviewView = cameraPreviewView;
        this.captureInteractionBlocker = captureInteractionBlocker;
        this.controlsLayout = controlsLayout;
        this.exposureAdjustView = exposureAdjustView;
        this.exposureButton = exposureButton;
        this.flashButton = flashButton;
        this.frontFlashOverlay = frontFlashOverlay;
        this.galleryButton = galleryButton;
        this.galleryPlaceholderIcon = galleryPlaceholderIcon;
        this.galleryProgressBar = galleryProgressBar;
        this.galleryThumbContainer = galleryThumbContainer;
        this.galleryThumbImage = galleryThumbImage;
        this.importButton = importButton;
        this.moreButton = moreButton;
        this.permissionAgreeButton = permissionAgreeButton;
        this.permissionContent = permissionContent;
        this.permissionDenyButton = permissionDenyButton;
        this.permissionPanel = permissionPanel;
        this.cameraFrame = cameraFrame;
        this.rootLayout = rootLayout;
        this.selectedCameraEntryContainer = selectedCameraEntryContainer;
        this.selectedCameraIcon = selectedCameraIcon;
        this.selectedCameraTrialText = selectedCameraTrialText;
        this.shutterButton = shutterButton;
        this.switchCameraButton = switchCameraButton;
        this.temperatureAdjustView = temperatureAdjustView;
        this.temperatureButton = temperatureButton;
        this.extraLayout = extraLayout;
        this.bottomControlsContainer = bottomControlsContainer;
        this.timerOverlayText = timerOverlayText;
    }

    @NonNull
    public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent with attachToRoot false: the root comes back unattached and the caller adds
        // getRoot to its container.
        return bind(inflater.inflate(R.layout.camera_fragment, null, false));
    }

    /** Binds the views of camera_fragment by their ids; extraLayout is the top bar. */
    @NonNull
    public static CameraFragmentBinding bind(@NonNull View root) {
        // findViewById searches the root and all its descendants and returns the first match, so
        // an id used twice in the layout binds whichever view the search reaches first. Each
        // result is cast to its parameter's type at this call.
        return new CameraFragmentBinding((ConstraintLayout) root,
                root.findViewById(R.id.cameraPickerPanel), root.findViewById(R.id.cameraPreviewView),
                root.findViewById(R.id.captureInteractionBlocker), root.findViewById(R.id.captureRow),
                root.findViewById(R.id.exposureAdjustView), root.findViewById(R.id.exposureButton),
                root.findViewById(R.id.flashButton), root.findViewById(R.id.frontFlashOverlay),
                root.findViewById(R.id.galleryButton), root.findViewById(R.id.galleryPlaceholderIcon),
                root.findViewById(R.id.galleryProgressBar), root.findViewById(R.id.galleryThumbContainer),
                root.findViewById(R.id.galleryThumbImage), root.findViewById(R.id.importButton),
                root.findViewById(R.id.moreButton), root.findViewById(R.id.permissionAgreeButton),
                root.findViewById(R.id.permissionContent), root.findViewById(R.id.permissionDenyButton),
                root.findViewById(R.id.permissionPanel), root.findViewById(R.id.cameraFrame),
                (ConstraintLayout) root, root.findViewById(R.id.selectedCameraEntryContainer),
                root.findViewById(R.id.selectedCameraIcon), root.findViewById(R.id.selectedCameraTrialText),
                root.findViewById(R.id.shutterButton), root.findViewById(R.id.switchCameraButton),
                root.findViewById(R.id.temperatureAdjustView), root.findViewById(R.id.temperatureButton),
                root.findViewById(R.id.topBar), root.findViewById(R.id.bottomControlsContainer),
                root.findViewById(R.id.timerOverlayText));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
