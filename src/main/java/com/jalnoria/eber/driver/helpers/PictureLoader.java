package com.jalnoria.eber.driver.helpers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads a profile picture into an image view. The placeholder view stays visible until the
 * picture has loaded; the gradient view (may be null) is shown over a loaded picture only.
 */
public class PictureLoader {

    private final Activity activity;
    /**
     * Not final: bindViews swaps these for another row's views.
     */
    private ImageView imageView;
    private View gradientView;
    private View placeholderView;
    private boolean imageLoaded;

    public PictureLoader(Activity activity, ImageView imageView, View gradientView, View placeholderView) {
        this.activity = activity;
        bindViews(imageView, gradientView, placeholderView);
    }

    /**
     * bindViews must come before loadImage or showImage, which load into imageView.
     */
    public PictureLoader(Activity activity) {
        this.activity = activity;
    }

    /** Points the loader at new views (a recycled row); the loaded state starts over. */
    public void bindViews(ImageView imageView, View gradientView, View placeholderView) {
        this.imageView = imageView;
        this.gradientView = gradientView;
        this.placeholderView = placeholderView;
        imageLoaded = false;
    }

    /** Loads the picture at url; until it arrives (or when it fails) the placeholder shows. */
    public void loadImage(String url) {
        // Reset first so a reused row does not show the previous picture's loaded state while the
        // new one loads.
        showLoaded(false);
        Glide.with(activity).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                showLoaded(false);
                // Returning false leaves Glide to update the image view as usual; the listener
                // only switches the overlays.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                showLoaded(true);
                return false;
            }
        }).into(imageView);
    }

    /** Shows a local picture (a freshly cropped one); it counts as loaded at once. */
    public void showImage(Uri uri) {
        Glide.with(activity).load(uri).into(imageView);
        // Marked loaded at once, with no listener, because a local picture is taken to be there.
        showLoaded(true);
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    /**
     * The placeholder and gradient always show opposite states; either may be null and is then
     * skipped.
     */
    private void showLoaded(boolean loaded) {
        imageLoaded = loaded;
        if (placeholderView != null) {
            placeholderView.setVisibility(loaded ? View.GONE : View.VISIBLE);
        }
        if (gradientView != null) {
            gradientView.setVisibility(loaded ? View.VISIBLE : View.GONE);
        }
    }
}
