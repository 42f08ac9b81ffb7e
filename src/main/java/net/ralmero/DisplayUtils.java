package net.ralmero;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/** Sizes in dp and sp turned into pixels for views built in code, and plain rounded backgrounds. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** dp to whole pixels at the context's density, rounded to the nearest pixel. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp to pixels at the context's density, for fractional sizes such as stroke widths. */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void setTextSizeSp(TextView view, int sp) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** A solid colour with all four corners rounded by radius pixels. */
    public static GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
