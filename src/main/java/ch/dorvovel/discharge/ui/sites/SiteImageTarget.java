/*
 * Picasso target for the site header image, reading and writing views and colors held by
 * SiteDetailsActivity. A usable bitmap is shown, and its palette sets the toolbar and status bar
 * scrim colors; a failed load clears the image and uses the theme colors. A recycled bitmap
 * triggers a fresh load into the activity's own target.
 */
package ch.dorvovel.discharge.ui.sites;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Image load callback that shows the site image in the header and colors the
 * toolbar and status bar from the image's palette.
 */
class SiteImageTarget implements Target {

    private SiteDetailsActivity activity;

    SiteImageTarget(SiteDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        // A recycled bitmap can no longer be drawn or sampled, so the cached copy is dropped and
        // the load is retried; returning early keeps its pixels from being touched.
        if (bitmap.isRecycled()) {
            // image is recycled, retry
            Picasso.with(activity)
                    .invalidate(activity.site.getImage());
            Picasso.with(activity)
                    .load(activity.site.getImage())
                    .into(activity.siteImageTarget);
            return;
        }
        android.support.v7.graphics.Palette swatches = android.support.v7.graphics.Palette.from(bitmap).generate();
        activity.imageSite.setImageBitmap(bitmap);

        // Color and status bar
        activity.toolbarLayout.setContentScrimColor(swatches.getMutedColor(activity.colorPrimary));
        activity.toolbarLayout.setStatusBarScrimColor(swatches.getDarkMutedColor(activity.colorPrimaryDark));
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        activity.imageSite.setImageResource(android.R.color.transparent);
        activity.toolbarLayout.setContentScrimColor(activity.colorPrimary);
        activity.toolbarLayout.setStatusBarScrimColor(activity.colorPrimaryDark);
    }

    /**
     * Nothing is shown before the load, so the header keeps whatever it already displays.
     */
    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

}
