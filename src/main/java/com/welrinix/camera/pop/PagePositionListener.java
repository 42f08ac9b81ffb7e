/*
 * Keeps CameraDetailPopup in step with the pager: each page selection stores the position in
 * currentIndex, then calls updatePageViews.
 */
package com.welrinix.camera.pop;

import androidx.viewpager.widget.ViewPager;

public final class PagePositionListener extends ViewPager.SimpleOnPageChangeListener {
    public final CameraDetailPopup popup;

    public PagePositionListener(CameraDetailPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onPageSelected(int position) {
        CameraDetailPopup popup = this.popup;
        popup.currentIndex = position;
        popup.updatePageViews();
    }
}
