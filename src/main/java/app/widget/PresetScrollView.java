/*
 * Horizontal scroller for camera items. It hosts one horizontal LinearLayout that fills the
 * scroller's height and centres its children vertically. It also holds item lists, a string-keyed
 * map of item views and a click holder for other code to fill.
 */
package app.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welrinix.camera.camera.RoliCameraItem;
import net.ralmero.DisplayUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class PresetScrollView extends HorizontalScrollView {

    public final LinearLayout container;
    public final LinkedHashMap<String, LinearLayout> itemViews = new LinkedHashMap<>();

    public List<RoliCameraItem> items = Collections.emptyList();
    public List<String> itemCodes = Collections.emptyList();
    public CameraItemHolder listener;

    public PresetScrollView(Context context) {
        super(context, null);
        this.container = new LinearLayout(context);
        container.setGravity(android.view.Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Nothing is clipped to child bounds or to the 12 dp side padding. Items can therefore
        // draw past their edges and scroll under the padding, while at rest the first and last
        // items sit 12 dp from the edges.
        setClipChildren(false);
        setClipToPadding(false);
        setFillViewport(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPadding(
                DisplayUtils.dpToPx(context, 12),
                0,
                DisplayUtils.dpToPx(context, 12),
                0);
        addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final CameraItemHolder getListener() {
        return listener;
    }

    public final void setListener(CameraItemHolder listener) {
        this.listener = listener;
    }
}
