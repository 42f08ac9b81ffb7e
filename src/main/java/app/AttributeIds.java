/*
 * Holds a fixed array of nine theme attribute resource ids from the app's generated R class, in a
 * set order.
 */
package app;

import com.welrinix.camera.R;

public abstract class AttributeIds {
    public static final int[] attributeIds = {R.attr.about_worm_border, R.attr.current_value_color, R.attr.text_color_primary, R.attr.text_color_secondary_inverse, R.attr.text_size_caption, R.attr.text_size_secondary_body, R.attr.text_size_title_has_action, R.attr.up_worm_inner_color, R.attr.wheel_spacer_color};
}
