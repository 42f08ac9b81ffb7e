/*
 * Turns raw device orientation angles into one of four rotation indices, 0 to 3, and passes each
 * change to the activity. The first valid reading splits the circle into quadrants. Later readings
 * switch only inside narrower windows around each direction, and angles between windows keep the
 * previous index. That gap stops the index flickering near a boundary.
 */
package app.camera;

import android.view.OrientationEventListener;

import com.welrinix.camera.MainActivity;

public final class DeviceOrientationListener extends OrientationEventListener {

  public int lastRotation;
  public final MainActivity activity;

  public DeviceOrientationListener(MainActivity activity) {
    super(activity);
    this.activity = activity;
    this.lastRotation = -1;  // 初始值，-1 表示未设置
  }

  @Override
  public void onOrientationChanged(int orientation) {
    if (orientation == -1) {
      return;  // 无法确定方向
    } else {
      int newRotationDegrees;
      // Example: a first reading of 100 gives 1. A later reading of 120 falls between windows and
      // keeps 1, while 75 also gives 1.
      if (lastRotation == -1) {
        // 首次：按象限划分
        if (45 <= orientation && orientation < 315) {
          if (orientation >= 225) {
            newRotationDegrees = 3;
          } else if (orientation >= 135) {
            newRotationDegrees = 2;
          } else {
            newRotationDegrees = 1;
          }
        } else {
          newRotationDegrees = 0;
        }
      } else {
        // 之后：只在接近各方向时切换
        if ((0 <= orientation && orientation < 21) || (340 <= orientation && orientation < 361)) {
          newRotationDegrees = 0;
        } else if (70 <= orientation && orientation < 111) {
          newRotationDegrees = 1;
        } else if (160 <= orientation && orientation < 201) {
          newRotationDegrees = 2;
        } else if (250 <= orientation && orientation < 291) {
          newRotationDegrees = 3;
        } else {
          newRotationDegrees = lastRotation;  // 保持上一次的方向
        }
      }
      lastRotation = newRotationDegrees;  // 更新上次的方向
      // The activity is called only when the index differs from its current orientation, so
      // repeated readings in one window do nothing.
      if (newRotationDegrees != activity.orientation) {
        activity.applyRotation(newRotationDegrees, true);  // 更新方向
      }
    }
  }


}
