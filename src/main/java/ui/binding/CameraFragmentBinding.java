package ui.binding;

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
import com.welrinix.camera.camera.RoliCameraPreviewView;
import com.welrinix.camera.widget.RoliCameraPickerPanelView;
import com.welrinix.camera.widget.RoliExposureAdjustView;
import com.welrinix.camera.widget.RoliTemperatureAdjustView;

import androidx.viewbinding.ViewBinding;

/**
 * Holds direct references to the views of one inflated camera screen, so callers reach them
 * without repeated findViewById lookups. Every field is final and set once in the constructor.
 * Holding this object keeps all of these views, and the Context each view refers to, reachable.
 */
public final class CameraFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RoliCameraPickerPanelView pickerPanel;

    @NonNull
    public final RoliCameraPreviewView previewView;

    /**
     * overlay and focusRing are typed as plain View, so only View methods are available on them
     * without a cast.
     */
    @NonNull
    public final View overlay;

    @NonNull
    public final LinearLayout controlsLayout;

    @NonNull
    public final RoliExposureAdjustView exposureAdjustView;

    @NonNull
    public final ImageView topLeftIcon;

    @NonNull
    public final ImageView topRightIcon;

    @NonNull
    public final View focusRing;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final ImageView thumbnailView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RCFrameLayout rcFrame;

    @NonNull
    public final ImageView shutterIcon;

    @NonNull
    public final ImageView modeIcon;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final FrameLayout bottomFrame;

    /**
     * secondaryLayout is a second ConstraintLayout, separate from rootView; getRoot always returns
     * rootView, never this one.
     */
    @NonNull
    public final ConstraintLayout secondaryLayout;

    @NonNull
    public final FrameLayout sideFrame;

    @NonNull
    public final ImageView sideIcon;

    @NonNull
    public final TextView sideText;

    @NonNull
    public final FrameLayout sideContainer;

    @NonNull
    public final ImageView overlayIcon;

    @NonNull
    public final RoliTemperatureAdjustView temperatureAdjustView;

    @NonNull
    public final ImageView extraIcon;

    @NonNull
    public final LinearLayout extraLayout;

    public CameraFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull RoliCameraPickerPanelView pickerPanel, @NonNull RoliCameraPreviewView previewView,
            @NonNull View overlay, @NonNull LinearLayout controlsLayout,
            @NonNull RoliExposureAdjustView exposureAdjustView, @NonNull ImageView topLeftIcon,
            @NonNull ImageView topRightIcon, @NonNull View focusRing,
            @NonNull FrameLayout frameContainer, @NonNull ImageView thumbnailView,
            @NonNull ProgressBar progressBar, @NonNull RCFrameLayout rcFrame,
            @NonNull ImageView shutterIcon, @NonNull ImageView modeIcon,
            @NonNull ImageButton backButton, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView hintText,
            @NonNull LinearLayout bottomLayout, @NonNull FrameLayout bottomFrame,
            @NonNull ConstraintLayout secondaryLayout, @NonNull FrameLayout sideFrame,
            @NonNull ImageView sideIcon, @NonNull TextView sideText,
            @NonNull FrameLayout sideContainer, @NonNull ImageView overlayIcon,
            @NonNull RoliTemperatureAdjustView temperatureAdjustView, @NonNull ImageView extraIcon,
            @NonNull LinearLayout extraLayout) {
        this.rootView = rootView;
        this.pickerPanel = pickerPanel;
        this.previewView = previewView;
        this.overlay = overlay;
        this.controlsLayout = controlsLayout;
        this.exposureAdjustView = exposureAdjustView;
        this.topLeftIcon = topLeftIcon;
        this.topRightIcon = topRightIcon;
        this.focusRing = focusRing;
        this.frameContainer = frameContainer;
        this.thumbnailView = thumbnailView;
        this.progressBar = progressBar;
        this.rcFrame = rcFrame;
        this.shutterIcon = shutterIcon;
        this.modeIcon = modeIcon;
        this.backButton = backButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.bottomLayout = bottomLayout;
        this.bottomFrame = bottomFrame;
        this.secondaryLayout = secondaryLayout;
        this.sideFrame = sideFrame;
        this.sideIcon = sideIcon;
        this.sideText = sideText;
        this.sideContainer = sideContainer;
        this.overlayIcon = overlayIcon;
        this.temperatureAdjustView = temperatureAdjustView;
        this.extraIcon = extraIcon;
        this.extraLayout = extraLayout;
    }

    /**
     * Always returns the outermost ConstraintLayout passed first to the constructor.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
