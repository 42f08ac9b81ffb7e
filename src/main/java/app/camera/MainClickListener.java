/*
 * Handles clicks for the camera screen's controls, with the action code picking what a tap does.
 * The actions toggle lens, flash, exposure and temperature, open the camera picker panel, the
 * system picker or the album, and show the "more" popup. Others cycle aspect ratio, grid and
 * timer, handle the camera permission panel, or take a photo. Action 7 builds the popup and
 * attaches new instances with actions 8 to 10 to its items. State shared with the activity, such
 * as popupWindow, popupBinding, isLoadingState and the visibility flags, decides what repeated
 * taps do.
 */
package app.camera;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import views.PopCameraSignleListBinding;
import app.common.ImageSaver;
import androidx.viewbinding.ViewBindings;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.R;
import com.welrinix.camera.album.RoliAlbumActivity;
import com.welrinix.camera.album.RoliSystemAlbumPickerActivity;
import com.welrinix.camera.camera.CameraUiState;
import com.welrinix.camera.util.CacheManager;
import kotlin.Pair;
import net.ralmero.DisplayUtils;
import ui.binding.CameraFragmentBinding;

public final class MainClickListener implements View.OnClickListener {

  /**
   * Codes 0 to 12 have their own branches. Any other value falls to default, which treats the tap
   * as declining camera access.
   */
  public final int action;
  public final MainActivity activity;


  public MainClickListener(MainActivity activity,int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0:
        activity.getViewModel().toggleLensFacing();
        break;
      case 1:
        activity.getViewModel().toggleFlash();
        break;
      case 2:
        if (activity.exposureVisible) {
          activity.hideExposureControl(true);
        } else {
          activity.showExposureAdjust();
        }
        break;
      case 3:
        if (activity.temperatureVisible) {
          activity.hideTemperatureControl(true);
        } else {
          activity.showTemperatureControl();
        }
        break;
      case 4:
        // Once the picker panel is opened the flag stays set, so further taps return at once.
        if (activity.isLoadingState) {
          return;
        }
        // Any open popup and adjustment control is closed before the picker panel replaces the
        // extra and control rows.
        if (activity.popupWindow != null) {
          activity.popupWindow.dismiss();
        }
        activity.hideExposureControl(true);
        activity.hideTemperatureControl(true);
        activity.isLoadingState = true;
        ((CameraFragmentBinding) activity.getBinding()).extraLayout.setVisibility(View.GONE);
        ((CameraFragmentBinding) activity.getBinding()).controlsLayout.setVisibility(View.GONE);
        ((CameraFragmentBinding) activity.getBinding()).cameraPickerPanel.setVisibility(View.VISIBLE);
        break;
      case 5:
        // The system picker opens only when the activity can capture; the intent goes through the
        // activity's permissionLauncher.
        if (activity.canCapture()) {
          Intent systemPickerIntent = RoliSystemAlbumPickerActivity.Companion.intent(activity);
          activity.permissionLauncher.launch(systemPickerIntent);
        }
        break;
      case 6:
        RoliAlbumActivity.Companion.start(activity);
        break;
      case 7: {
        PopupWindow currentPopup = activity.popupWindow;
        // A tap while the popup is showing only dismisses it. Otherwise a new popup is built and
        // shown.
        if (currentPopup != null && currentPopup.isShowing()) {
          currentPopup.dismiss();
        } else {
          LayoutInflater inflater = LayoutInflater.from(activity);
          View rootView = inflater.inflate(R.layout.roli_more_popup_layout, null, false);
          // bindingId always holds the id being looked up. A break out of the lookup block then
          // reports the first missing child in the exception below.
          int bindingId;
          // every required child must exist, otherwise report the missing id
          lookup: {
            bindingId = R.id.gridIcon;
            ImageView gridIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.gridIcon);
            if (gridIcon == null) break lookup;
            bindingId = R.id.gridItem;
            LinearLayout gridItem = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.gridItem);
            if (gridItem == null) break lookup;
            bindingId = R.id.ratioItem;
            LinearLayout ratioItem = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ratioItem);
            if (ratioItem == null) break lookup;
            bindingId = R.id.ratioValueText;
            TextView ratioValueText = (TextView) ViewBindings.findChildViewById(rootView, R.id.ratioValueText);
            if (ratioValueText == null) break lookup;
            bindingId = R.id.settingsItem;
            LinearLayout settingsItem = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.settingsItem);
            if (settingsItem == null) break lookup;
            bindingId = R.id.timerIcon;
            ImageView timerIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.timerIcon);
            if (timerIcon == null) break lookup;
            bindingId = R.id.timerItem;
            LinearLayout timerItem = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.timerItem);
            if (timerItem == null) break lookup;
            bindingId = R.id.timerValueText;
            TextView timerValueText = (TextView) ViewBindings.findChildViewById(rootView, R.id.timerValueText);
            if (timerValueText == null) break lookup;
            bindingId = R.id.timestampIcon;
            // timestampIcon must exist, though it is not passed to the binding.
            if ((ImageView) ViewBindings.findChildViewById(rootView, R.id.timestampIcon) == null) break lookup;
            bindingId = R.id.timestampItem;
            LinearLayout timestampItem = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.timestampItem);
            if (timestampItem == null) break lookup;

            LinearLayout popupRoot = (LinearLayout) rootView;
            PopCameraSignleListBinding binding = new PopCameraSignleListBinding(
                    popupRoot, gridIcon, gridItem, ratioItem, ratioValueText,
                    settingsItem, timerIcon, timerItem, timerValueText, timestampItem);
            // The popup root sits in a container sized 274 by 171 dp. Clipping is turned off so
            // the child may draw past the container's bounds.
            ViewGroup container = new FrameLayout(activity);
            container.setClipChildren(false);
            container.setClipToPadding(false);
            container.addView(popupRoot, new FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(activity, 274), DisplayUtils.dpToPx(activity, 171)));
            activity.positionPopupView(popupRoot);
            PopupWindow popupWindow = new PopupWindow(
                    container, activity.getPopupWidth(), activity.getPopupHeight(), true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setElevation(DisplayUtils.dpToPx(activity, 6f));
            popupWindow.setOnDismissListener(new PopupDismissListener(activity, popupWindow, 0));
            // Ratio, grid and timer reuse this class with actions 8 to 10, which change the view
            // model without dismissing the popup. Timestamp and settings get a PopupClickListener
            // that also holds the popup.
            ratioItem.setOnClickListener(new MainClickListener(activity,8));
            gridItem.setOnClickListener(new MainClickListener(activity, 9));
            timerItem.setOnClickListener(new MainClickListener(activity, 10));
            timestampItem.setOnClickListener(new PopupClickListener(popupWindow, activity, 0));
            settingsItem.setOnClickListener(new PopupClickListener(popupWindow, activity, 1));
            // Both are stored on the activity so the next action-7 tap or action 4 can find and
            // dismiss this popup.
            activity.popupBinding = binding;
            activity.popupWindow = popupWindow;
            // The current UI state is rendered before showing, so the popup opens with its values
            // filled in.
            activity.renderCameraPicker((CameraUiState) activity.getViewModel().getUiState().getValue());
            // With TOP and LEFT gravity, the pair is used as x and y offsets from the root
            // layout's top-left corner.
            Pair<Integer, Integer> location = activity.computePopupBounds();
            popupWindow.showAtLocation(
                    ((CameraFragmentBinding) activity.getBinding()).rootLayout,
                    Gravity.TOP | Gravity.LEFT,
                    location.getFirst(),
                    location.getSecond());
            // This return is only reached when every view was found, so it skips the missing-view
            // exception.
            return;
          }
          throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(bindingId)));
        }
        break;
      }
      case 8:
        activity.getViewModel().nextAspectRatio();
        break;
      case 9:
        activity.getViewModel().toggleGrid();
        break;
      case 10:
        activity.getViewModel().nextTimerMode();
        break;
      case 11:
        // When the permission panel is showing, the tap opens this app's system settings page. If
        // a denial was cached earlier, it shows the panel and disables the camera without asking.
        // Otherwise it requests the camera permission with an explanation, and the outcome goes to
        // MainActivityCallback kind 0.
        if (activity.permissionShown) {
          String packageName = activity.getPackageName();
          Intent settingsIntent = new Intent(
                  Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                  Uri.fromParts("package", packageName, null));
          activity.startActivity(settingsIntent);
        } else if (CacheManager.INSTANCE.getBoolean("roli_camera_permission_denied", false)) {
          activity.updatePermissionPanel(true);
          activity.getViewModel().setCameraEnabled(false);
        } else {
          MainActivityCallback callback = new MainActivityCallback(activity, 0);
          ImageSaver.requestPermissions(
                  activity,
                  new String[]{"android.permission.CAMERA"},
                  "相机权限使用说明",
                  "开启相机权限后，Roli才能为您拍摄照片",
                  callback,
                  null);
        }
        break;
      case 12:
        activity.takePhoto();
        break;
      default:
        // Either way the camera is disabled. When the panel was not showing, the denial is cached
        // and the panel is shown.
        if (activity.permissionShown) {
          activity.hidePermissionPanel();
        } else {
          CacheManager.INSTANCE.cache("roli_camera_permission_denied", true);
          activity.updatePermissionPanel(true);
        }

        activity.getViewModel().setCameraEnabled(false);
        break;

    }

  }

}
