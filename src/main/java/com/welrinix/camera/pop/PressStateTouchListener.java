/*
 * Swaps an image view between two URLs of a CameraDetailPreview while it is pressed: the origin
 * URL on DOWN, then the image URL again on UP or CANCEL, both through CameraDetailPopup.loadImage.
 */
package com.welrinix.camera.pop;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class PressStateTouchListener implements View.OnTouchListener {
    public final ImageView imageView;
    public final CameraDetailPreview cameraDetailPreview;

    public PressStateTouchListener(CameraDetailPopup popup, ImageView imageView, CameraDetailPreview stateColorSpec) {
        this.cameraDetailPreview = stateColorSpec;
        this.imageView = imageView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        ImageView target = imageView;
        CameraDetailPreview spec = cameraDetailPreview;
        if (action == MotionEvent.ACTION_DOWN) {
            // originUrl may be null and is passed on as is.
            CameraDetailPopup.loadImage(target, spec.originUrl);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            CameraDetailPopup.loadImage(target, spec.imageUrl);
        }
        // Returns true for every event so the view keeps getting the whole gesture; its own
        // onTouchEvent, and so its click handling, never runs.
        return true;
    }
}
