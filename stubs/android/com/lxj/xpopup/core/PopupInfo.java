// Stands in for XPopup's popup settings (com.lxj.xpopup.core.PopupInfo): what XPopup.Builder was
// asked for, handed to the popup by asCustom.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public boolean isViewMode = false;
    public PopupAnimation popupAnimation;
    public int popupWidth;
    public int maxWidth;
}
