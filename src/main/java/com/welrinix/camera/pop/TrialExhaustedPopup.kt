package com.welrinix.camera.pop

import android.app.Activity
import android.widget.ImageView
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.welrinix.camera.camera.RoliCameraItem

/**
 * The full-screen popup shown when a camera's free trial is used up (popup_roli_trial_exhausted).
 * MainActivity.showTrialExhaustedPopup fills its views and window; this holds the window, the
 * subscribe action its button runs (PopupClickListener) and the callback run once it is dismissed
 * (PopupDismissListener).
 */
class TrialExhaustedPopup(
    val activity: Activity,
    val item: RoliCameraItem,
    val onSubscribe: () -> Any,
) {
    @JvmField
    var window: PopupWindow? = null

    @JvmField
    var onDismiss: (() -> Unit)? = null

    companion object {
        /** Loads one side of the origin/effect preview pair; a null url leaves the view empty. */
        @JvmStatic
        fun loadPreview(view: ImageView, url: String?) {
            Glide.with(view).load(url).into(view)
        }
    }
}
