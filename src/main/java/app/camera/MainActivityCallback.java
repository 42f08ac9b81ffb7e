/*
 * Serves as both the photo-picker result callback and a three-argument function whose meaning
 * depends on kind. When the picker returns a non-empty URI list and the activity can capture, it
 * hides the exposure and temperature controls and imports the photos in a coroutine tied to the
 * activity lifecycle. As a function, kind 0 applies a camera permission outcome to the cache, the
 * permission panel and the view model. Any other kind shows a loading message and starts a login
 * coroutine.
 */
package app.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ImportPhotosCoroutineKt;

import com.welrinix.camera.MainActivity;
import com.welrinix.camera.util.CacheManager;
import com.welrinix.camera.pop.LoginPopup;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import util.PermissionHelper;

import java.util.Collections;
import java.util.List;

public final class MainActivityCallback  implements Function3<Object, Object, Object, Unit>, ActivityResultCallback<ActivityResult> {

  /**
   * Selects the branch in invoke: 0 handles the permission result, and every other value handles
   * login.
   */
  public final int kind;
  public final MainActivity activity;

  public MainActivityCallback(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }


  @Override
  public void onActivityResult(ActivityResult activityResult) {
    MainActivity activity = this.activity;
    List<Uri> uriList = null;
    // Any code other than RESULT_OK, or missing data, ends with an empty list.
    if (activityResult.getResultCode() == Activity.RESULT_OK) {
      Intent intent = activityResult.getData();
      if (intent != null) {
        uriList = intent.getParcelableArrayListExtra("extra_selected_uris");
      }
    }

    // The null result becomes an empty list so the emptiness check below needs no null test.
    if (uriList == null) {
      uriList = Collections.emptyList();
    }

    if (!uriList.isEmpty()) {
      if (activity.canCapture()) {
        activity.hideExposureControl(true);
        activity.hideTemperatureControl(true);
        // This copy is effectively final so the coroutine lambda can capture it.
        List<Uri> picked = uriList;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> ImportPhotosCoroutineKt.importPhotos(this.activity, picked, continuation));
      }
    }
  }

  @Override
  public Unit invoke(Object p1, Object p2, Object p3) {
    MainActivity activity = this.activity;
    switch (this.kind) {
      case 0:
        // In this branch p2 is the list of denied permissions, and p1 and p3 are not read.
        List<String> denied = (List<String>) p2;
        // Access counts as denied when any permission is listed as denied or camera access is not
        // granted now. The cached flag is what MainClickListener action 11 reads to show the panel
        // instead of asking again.
        if (denied != null && !denied.isEmpty()
                || !PermissionHelper.hasPermissions(activity,
                        ArraysKt.flatten(new String[][]{{"android.permission.CAMERA"}}))) {
          CacheManager.INSTANCE.cache("roli_camera_permission_denied", true);
          activity.updatePermissionPanel(true);
          activity.getViewModel().setCameraEnabled(false);
        } else {
          CacheManager.INSTANCE.cache("roli_camera_permission_denied", false);
          activity.hidePermissionPanel();
          activity.getViewModel().setCameraEnabled(true);
        }

        return Unit.INSTANCE;
      default:
        // For login, p1 is the popup, p2 the user name and p3 the password. The loading message is
        // shown before the coroutine starts.
        LoginPopup loginPopup = (LoginPopup) p1;
        String userName = (String) p2;
        String password = (String) p3;
        activity.showLoading("登录中...", false, false);
        kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, continuation) -> new SettingsLoginCoroutine(activity, loginPopup, userName, password, 0).run(continuation));
        return Unit.INSTANCE;

    }
  }
}
