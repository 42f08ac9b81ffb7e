/*
 * Glide listener that ties an image load to a follow-up action on an ActionDispatcher. On success
 * it posts the drawable onto the image view and schedules the dispatcher's invoke() 1500 ms later;
 * on failure it schedules invoke() after 1200 ms. Both paths queue an ActionRunnable on the view,
 * so invoke() runs on the view's thread after the delay, whatever the outcome.
 */
package app.click;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.popup.ActionDispatcher;

public final class ImageLoadCallback implements RequestListener<Drawable> {
    public final ImageView imageView;
    public final ActionDispatcher target;

    public ImageLoadCallback(ImageView imageView, ActionDispatcher dispatcher) {
        this.imageView = imageView;
        this.target = dispatcher;
    }

    /** Sets the drawable itself, so Glide is told the load is handled. */
    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> loadTarget,
            DataSource dataSource, boolean isFirstResource) {
        // Throws NullPointerException at once when model is null.
        model.getClass();
        if (dataSource != null) {
            this.imageView.post(() -> this.imageView.setImageDrawable(drawable));
            this.imageView.postDelayed(new ActionRunnable(this.target, 1), 1500L);
        } else {
            throw null;
        }
        // Returning true stops Glide from also delivering the drawable to the target, leaving the
        // post above as the only setter.
        return true;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target<Drawable> loadTarget,
            boolean isFirstResource) {
        // Fails with NullPointerException at once when loadTarget is null.
        loadTarget.getClass();
        // On failure invoke() still runs, after 1200 ms.
        this.imageView.postDelayed(new ActionRunnable(this.target, 0), 1200L);
        // Returning false lets Glide go on with its own failure handling for the target.
        return false;
    }
}
