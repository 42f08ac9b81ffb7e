package ui.binding;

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

public final class LiveVideoBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final LinearLayout controlsLayout;

    @NonNull
    public final ImageView coverIcon;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageButton playButton;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final RoliLiveVideoView videoView;

    @NonNull
    public final ViewPager pager;

    /**
     * Parameters follow the field order above. Swapping two views of the same type would compile
     * but bind the wrong widget.
     */
    public LiveVideoBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout frameContainer, @NonNull LinearLayout controlsLayout,
            @NonNull ImageView coverIcon, @NonNull TextView titleText,
            @NonNull ImageButton playButton, @NonNull ImageButton closeButton,
            @NonNull TextView timeText, @NonNull RoliLiveVideoView videoView,
            @NonNull ViewPager pager) {
        this.rootView = rootView;
        this.frameContainer = frameContainer;
        this.controlsLayout = controlsLayout;
        this.coverIcon = coverIcon;
        this.titleText = titleText;
        this.playButton = playButton;
        this.closeButton = closeButton;
        this.timeText = timeText;
        this.videoView = videoView;
        this.pager = pager;
    }

    /**
     * Always returns rootView, the ConstraintLayout passed first to the constructor.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
