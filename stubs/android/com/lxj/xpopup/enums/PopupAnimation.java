// Stands in for XPopup's animation choice (com.lxj.xpopup.enums.PopupAnimation), with the one
// value the code picks: the popup grows from 85% and fades in from the centre.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter
}
