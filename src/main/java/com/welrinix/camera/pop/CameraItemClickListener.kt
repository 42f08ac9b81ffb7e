/*
 * Routes taps in the camera detail popup to the popup's own methods, using an integer action code
 * fixed when each listener is built. Codes 0 and 1 close the popup with animation, and codes 2 and
 * 3 move the selection back or forward by one. Code 4 applies the camera at currentIndex, and any
 * other code passes that camera to onSecondaryAction. All state is read from the owner at click
 * time, so several listeners on one popup always see the same selection and flags.
 */
package com.welrinix.camera.pop

import android.view.View
import com.welrinix.camera.camera.RoliCameraEntitlement

/**
 * A popup can hold one instance per action code, and each instance shares the same owner.
 */
class CameraItemClickListener(
    private val owner: CameraDetailPopup,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Closing runs only when both showing and dismissing are false, so a tap while
                // either flag is set does nothing.
                if (!owner.showing) {
                    if (!owner.dismissing) {
                        owner.dismissWithAnimation()
                    }
                }
            }
            1 -> {
                if (!owner.showing) {
                    if (!owner.dismissing) {
                        owner.dismissWithAnimation()
                    }
                }
            }
            2 -> {
                owner.moveBy(
                    -1,
                )
            }
            3 -> {
                owner.moveBy(
                    1,
                )
            }
            4 -> {
                // getOrNull returns null for a negative or out-of-range index, such as any index
                // into an empty list, and the click is then ignored.
                val item =
                    owner.cameras.getOrNull(
                        owner.currentIndex,
                    )
                if (item == null) {
                    return
                }
                // 点击当前已选中的相机时直接关闭
                if (item.code ==
                        owner.currentCode
                ) {
                    if (!owner.showing) {
                        if (!owner.dismissing) {
                            owner.dismissWithAnimation()
                        }
                    }
                    return
                }
                // Only a camera with a remoteCamera that is VIP and not yet owned goes to
                // onTertiaryAction. A null remoteCamera, an owned camera or a non-VIP camera falls
                // through to onPrimaryAction.
                val remoteCamera = item.remoteCamera
                // 未拥有的会员相机走单独的处理
                if ((remoteCamera != null) &&
                    (
                            !RoliCameraEntitlement.hasCamera(
                            remoteCamera,
                        )) &&
                    (
                            RoliCameraEntitlement.isVipCamera(
                                remoteCamera,
                            ))
                ) {
                    owner.onTertiaryAction(
                        item,
                    )
                    return
                }
                owner.onPrimaryAction(
                    item,
                )
            }
            else -> {
                // Any code outside 0 to 4 lands here. It needs only a valid current item, with no
                // check against currentCode or the entitlement.
                val item =
                    owner.cameras.getOrNull(
                        owner.currentIndex,
                    )
                if (item != null) {
                    owner.onSecondaryAction(
                        item,
                    )
                }
            }
        }
    }
}
