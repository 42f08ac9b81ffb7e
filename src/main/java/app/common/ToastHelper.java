/*
 * Shows one custom toast at a time. Each call cancels the last toast, inflates a layout, fills its
 * text view and shows it at the requested gravity. Every failure, including a missing text view,
 * is swallowed, so callers never see an exception.
 */
package app.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewbinding.ViewBindings;

import app.AppContext;

import com.welrinix.camera.R;

/**
 * 提示，失败优于抛出异常
 */
public final class ToastHelper {

    /**
     * Holds the most recent toast so the next call can cancel it.
     */
    public static Toast currentToast;

    public static void showToast(int gravity, String message) {
        // Null or empty text returns early, leaving any toast already on screen in place.
        if (message == null || message.length() == 0) {
            return;
        }
        try {
            if (currentToast != null) {
                currentToast.cancel();
            }
            Context cx = AppContext.get();
            LayoutInflater from = LayoutInflater.from(cx);

            View inflate = from.inflate(R.layout.toast_view_layout, null, false);
            int id = R.id.text;
            TextView textView = ViewBindings.findChildViewById(inflate, id);
            if (textView == null) {
                String missingId = inflate.getResources().getResourceName(id);
                // This exception is caught below, so a broken layout only means no toast appears.
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }

            // The layout root must be a LinearLayout; otherwise the cast fails and nothing is
            // shown.
            LinearLayout llRoot = (LinearLayout) inflate;

            textView.setText(message);
            currentToast = new Toast(AppContext.get());
            currentToast.setView(llRoot);
            Toast toast = currentToast;
            // Offsets are zero, so the toast sits exactly at the given gravity edge.
            toast.setGravity(gravity, 0, 0);
            if (currentToast != null) {
                currentToast.show();
            }
        } catch (Throwable ignore) {
        }
    }

    public static void showBottomToast(String message) {
        showToast(Gravity.BOTTOM, message);
    }
}
