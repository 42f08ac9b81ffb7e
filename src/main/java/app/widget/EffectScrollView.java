/*
 * Horizontal scroller for effect options. It hosts one horizontal LinearLayout that wraps its
 * content and aligns it to the top. It also holds option lists, a keyed map of item views and a
 * click holder for other code to fill. A static helper picks a thumbnail drawable from an option's
 * type string.
 */
package app.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welrinix.camera.R;
import com.welrinix.camera.camera.RoliUserEffectOption;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class EffectScrollView extends HorizontalScrollView {

    public final LinearLayout container;
    /**
     * A LinkedHashMap keeps item views in insertion order, so iterating it follows the order in
     * which they were added.
     */
    public final LinkedHashMap<String, LinearLayout> itemViews = new LinkedHashMap<>();

    public List<RoliUserEffectOption> options = Collections.emptyList();
    public List<String> optionIds = Collections.emptyList();
    public UserEffectHolder listener;

    public EffectScrollView(Context context) {
        super(context, null);

        this.container = new LinearLayout(context);
        container.setGravity(android.view.Gravity.TOP);
        container.setOrientation(LinearLayout.HORIZONTAL);

        setClipToPadding(false);
        setFillViewport(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The type string must match exactly: "fish_eye" gets the fish-eye thumbnail, while any type
     * not listed, such as "sepia", falls through to the glow thumbnail.
     */
    public static int getThumbResource(RoliUserEffectOption item) {
        return switch (item.getType()) {
            case "flash" -> R.drawable.roli_filter_thumb_sparkle;
            case "soft_light" -> R.drawable.roli_filter_thumb_soft_light;
            case "auto_rotate" -> R.drawable.roli_filter_thumb_leak_light;
            case "fish_eye" -> R.drawable.roli_filter_thumb_fish_eye;
            default -> R.drawable.roli_filter_thumb_glow;
        };
    }

    public final UserEffectHolder getListener() {
        return listener;
    }

    public final void setListener(UserEffectHolder listener) {
        this.listener = listener;
    }
}
