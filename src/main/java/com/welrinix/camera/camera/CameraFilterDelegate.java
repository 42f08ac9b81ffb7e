/*
 * Routes a filter item handed to invoke to one of two static filter builders, chosen by kind, and
 * passes the stored target as the builder's first argument.
 */
package com.welrinix.camera.camera;

import app.util.callback.Callback;

/** Callback delegate specialized from a capturing filter lambda. */
public final class CameraFilterDelegate implements Callback {
  public final int kind;
  public final Object target;

  public CameraFilterDelegate(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public Object invoke(Object value) {
    // Any kind other than 0 takes the preset path, so target must then be a RoliUserEffectOption
    // or the cast throws.
    switch (kind) {
      case 0:
        return CameraFilterFactory.createItemFilter((CameraFilterFactory) target, (CameraFilterItem) value);
      default:
        return CameraFilterPresets.createPresetFilter((RoliUserEffectOption) target, (CameraFilterItem) value);
    }
  }
}
