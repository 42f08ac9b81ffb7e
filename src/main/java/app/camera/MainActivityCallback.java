package app.camera;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ImportPhotosCoroutineKt;

import app.util.callback.TripleArgFunction;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.util.CacheManager;
import com.welrinix.camera.pop.LoginPopup;
import app.BaseActivity;
import async.BuilderUtils;
import collection.EmptyLists;
import lang.Unit;
import permission.PermissionChecker;
import permission.PermissionLists;

import java.util.Collection;
import java.util.List;

/**
 * Serves two callback shapes. As an activity-result callback it takes picker results. As a
 * three-argument function, kind 0 handles a permission result and any other kind starts a login.
 */
public final class MainActivityCallback  implements TripleArgFunction, ActivityResultCallback {

  public final int kind;
  public final MainActivity activity;

  public MainActivityCallback(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }


  @Override
  public void onActivityResult(Object o) {
    ActivityResult activityResult = (ActivityResult) o;
    MainActivity activity = this.activity;
    List<Uri> uriList = null;
    // -1 is RESULT_OK. Any other code, or missing data, ends with an empty list.
    if (activityResult.getResultCode() == -1) {
      Intent intent = activityResult.getData();
      if (intent != null) {
        uriList = intent.getParcelableArrayListExtra("extra_selected_uris");
      }
    }

    // A null extra becomes an empty list, so nothing below is launched.
    if ((List<Uri>) uriList == null) {
      uriList = (List<Uri>) EmptyLists.INSTANCE;
    }

    if (!((Collection<Uri>) uriList).isEmpty()) {
      Iterable<Uri> uriList1 = (List<Uri>) uriList;
      boolean bl = ((Collection<Uri>) uriList1).isEmpty() ^ true;
      if (bl) {
        activity = this.activity;
        // Selected URIs are processed only when canCapture allows it, after both controls are
        // hidden.
        boolean bl2 = activity.canCapture();
        if (bl2) {
          activity = this.activity;
          activity.hideExposureControl(true);
          activity = this.activity;
          activity.hideTemperatureControl(true);
          List<Uri> picked = uriList;
          BuilderUtils.launch(LifecycleOwnerKt.getLifecycleScope(activity), null,
                  (scope, continuation) -> ImportPhotosCoroutineKt.importPhotos(this.activity, picked, continuation), 3);
        }

      }

    }
  }

  @Override
  public Object apply2(Object p1, Object p2, Object p3) {
    MainActivity activity =this.activity;
    switch (this.kind) {
      case 0:
        List<String> list = (List<String>) p1;
        List<String> list2 = (List<String>) p2;
        boolean bl = (Boolean) p3;
        // Treated as denied when the second list is non-empty or the camera permission is not
        // granted now. The cached flag is written either way, which MainClickListener reads on
        // later taps.
        if (list2 != null && !list2.isEmpty()
                || !PermissionChecker.isGranted(activity,
                        PermissionLists.asList(new String[][]{{"android.permission.CAMERA"}}))) {
          CacheManager.INSTANCE.cache("roli_camera_permission_denied", true);
          activity = this.activity;
          activity.updatePermissionPanel(true);
          activity = this.activity;
          activity.getViewModel().setCameraEnabled(false);
        } else {
          CacheManager.INSTANCE.cache("roli_camera_permission_denied", false);
          activity = this.activity;
          activity.hidePermissionPanel();
          activity = this.activity;
          activity.getViewModel().setCameraEnabled(true);
        }

        return Unit.INSTANCE;
      default:
        LoginPopup loginPopup = (LoginPopup) p1;
        String userName = (String) p2;
        String password = (String) p3;
        BaseActivity baseActivity = activity;
        // Loading is shown before the login coroutine starts; that coroutine gets the popup and
        // both strings.
        baseActivity.showLoading("登录中...", false, false);
        kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(baseActivity),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, continuation) -> new SettingsLoginCoroutine(baseActivity, loginPopup, userName, password, 0).run(continuation));
        return Unit.INSTANCE;

    }
  }
}
