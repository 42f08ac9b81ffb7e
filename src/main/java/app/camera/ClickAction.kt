package app.camera

import androidx.appcompat.app.u0_2
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.album.RoliAlbumRepository
import com.welrinix.camera.camera.CameraFilterFactory
import com.welrinix.camera.camera.CameraViewModel
import sound.SoundHolder

/** Actions and lazy values of [MainActivity], selected by [caseIndex]. */
internal class ClickAction(
    private val activity: MainActivity,
    private val caseIndex: Int,
) : () -> Any {

    override fun invoke(): Any = when (caseIndex) {
        0 -> u0_2(
            this.activity.viewModelStore,
            this.activity.defaultViewModelProviderFactory,
            this.activity.defaultViewModelCreationExtras,
        ).r(CameraViewModel::class.java)
        1 -> {
            this.activity.showAccountPopup()
            Unit
        }
        // Cases 0, 2, 3 and 5 build and return a value on each call. The others return Unit.
        2 -> SoundHolder(this.activity, R.raw.take_sound)
        3 -> SoundHolder(this.activity, R.raw.take_end)
        4 -> {
            this.activity.viewModel.refreshUserProfile()
            Unit
        }
        5 -> CameraFilterFactory(this.activity.applicationContext)
        else -> {
            // A live video is recorded only when it is both supported and enabled. Otherwise a
            // still photo is taken.
            val state = this.activity.viewModel.uiState.value
            if (state.liveSupported && state.liveEnabled) {
                // The millisecond timestamp gives each capture its own file name.
                val outputFile = RoliAlbumRepository.liveVideoFile(
                    this.activity,
                    "Roli_${System.currentTimeMillis()}_live.mp4",
                )
                // CameraActionHandler case 0 is called when recording ends.
                this.activity.binding.cameraPreviewView.recordLiveVideo(
                    outputFile,
                    onFinished = CameraActionHandler(this.activity, 0),
                )
            } else {
                this.activity.captureWithFlash(null)
            }
            Unit
        }
    }
}
