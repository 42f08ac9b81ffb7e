package app.click;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.app.l0_2;

import app.popup.ActionDispatcher;

import d3.x_2;

import s3.RequestListener;

import t3.g_2;

public final class ImageLoadCallback implements RequestListener {
    public final ImageView imageView;
    public final ActionDispatcher target;

    public ImageLoadCallback(ImageView imageView, ActionDispatcher dispatcher) {
        this.imageView = imageView;
        this.target = dispatcher;
    }

    @Override // s3.RequestListener
    public final void c(int i2, Object obj, Object obj2) {
        Drawable drawable = (Drawable) obj;
        // Throws NullPointerException at once when obj2 is null.
        obj2.getClass();
        if (i2 != 0) {
            this.imageView.post(new l0_2(12, this.imageView, drawable));
            this.imageView.postDelayed(new ActionRunnable(this.target, 1), 1500L);
        } else {
            throw null;
        }
    }

    @Override // s3.RequestListener
    public final void b(x_2 error, g_2 loadTarget) {
        // Throws NullPointerException at once when loadTarget is null.
        loadTarget.getClass();
        // On failure create() still runs, after 1200 ms.
        this.imageView.postDelayed(new ActionRunnable(this.target, 0), 1200L);
    }
}
