package ui.binding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** View binding of roli_album_delete_confirm_dialog: its cancel and confirm buttons. */
class RoliAlbumDeleteConfirmDialogBinding(
    val rootView: FrameLayout,
    val cancelButton: TextView,
    val confirmButton: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
