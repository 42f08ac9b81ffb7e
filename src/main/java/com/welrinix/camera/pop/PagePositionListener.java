package com.welrinix.camera.pop;

import androidx.viewpager.widget.ViewPager;

public final class PagePositionListener extends ViewPager.SimpleOnPageChangeListener {
    public final DialogPopup popup;

    public PagePositionListener(DialogPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onPageSelected(int position) {
        DialogPopup popup = this.popup;
        popup.currentIndex = position;
        popup.updatePageViews();
    }
}
