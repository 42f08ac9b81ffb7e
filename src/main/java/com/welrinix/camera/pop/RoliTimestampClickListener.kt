/*
 * Turns taps in the timestamp popup into config updates, picked by an integer type set per
 * listener. Types 0 to 3 set the colour style, and types 4 and 5 set the time source. Each of
 * these branches copies the popup's current config with one field changed, so the other field
 * keeps its value. Any other type confirms the current config and then closes the popup.
 */
package com.welrinix.camera.pop

import android.view.View
import com.welrinix.camera.camera.RoliTimestampStyle
import com.welrinix.camera.camera.RoliTimestampTimeSource

class RoliTimestampClickListener(
    private val popup: RoliTimestampPopup,
    private val type: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // updateConfig always receives a whole new config object; for example, choosing
                // ORANGE after CREATED keeps CREATED as the time source.
                popup.updateConfig(
                    popup.config.copy(
                        style = RoliTimestampStyle.OFF,
                    ),
                )
            }
            1 -> {
                popup.updateConfig(
                    popup.config.copy(
                        style = RoliTimestampStyle.ORANGE,
                    ),
                )
            }
            2 -> {
                popup.updateConfig(
                    popup.config.copy(
                        style = RoliTimestampStyle.PURPLE,
                    ),
                )
            }
            3 -> {
                popup.updateConfig(
                    popup.config.copy(
                        style = RoliTimestampStyle.YELLOW,
                    ),
                )
            }
            4 -> {
                popup.updateConfig(
                    popup.config.copy(
                        timeSource = RoliTimestampTimeSource.CREATED,
                    ),
                )
            }
            5 -> {
                popup.updateConfig(
                    popup.config.copy(
                        timeSource = RoliTimestampTimeSource.CURRENT,
                    ),
                )
            }
            else -> {
                // The confirm callback gets whatever config the earlier updateConfig calls left,
                // and only then does the closing animation start.
                popup.onConfirm(
                    popup.config,
                )
                popup.dismissWithAnimation()
            }
        }
    }
}
