/*
 * Shows a centered popup that confirms deleting album items. The cancel button ends it through
 * popWithResult with false, and the confirm button with true. The binding is built lazily from
 * popupImplView when onCreate first reads it, after the base onCreate has run.
 */
package com.welrinix.camera.album

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.welrinix.camera.R
import com.welrinix.camera.pop.RoliBaseCenterDialog
import androidx.viewbinding.ViewBindings
import ui.binding.RoliAlbumDeleteConfirmDialogBinding

class RoliAlbumDeleteConfirmDialog(context: Context) : RoliBaseCenterDialog<Boolean?>(context) {

    /**
     * createBinding either returns a binding or throws, so the !! reads in onCreate can only fail
     * through that exception.
     */
    private val binding: RoliAlbumDeleteConfirmDialogBinding? by lazy {
        createBinding()
    }

    private fun createBinding(): RoliAlbumDeleteConfirmDialogBinding? {
        val rootView = popupImplView
        // The id of the first view that could not be found, reported on failure
        var missingId = R.id.cancelButton
        val cancelButton = ViewBindings.findChildViewById<TextView>(rootView, R.id.cancelButton)
        if (cancelButton != null) {
            // Cancel was found, so any failure from here on names the confirm button.
            missingId = R.id.confirmButton
            val confirmButton = ViewBindings.findChildViewById<TextView>(rootView, R.id.confirmButton)
            if (confirmButton != null) {
                // A root that is not a FrameLayout throws ClassCastException here, not the
                // exception below.
                return RoliAlbumDeleteConfirmDialogBinding(
                    rootView as FrameLayout,
                    cancelButton = cancelButton,
                    confirmButton = confirmButton,
                )
            }
        }
        throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
    }

    override fun getImplLayoutId(): Int {
        return R.layout.roli_album_delete_confirm_dialog
    }

    override fun onCreate() {
        super.onCreate()
        binding!!.cancelButton.setOnClickListener {
            popWithResult(false)
        }
        binding!!.confirmButton.setOnClickListener {
            popWithResult(true)
        }
    }

}
