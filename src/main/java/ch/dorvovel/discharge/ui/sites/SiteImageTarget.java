package ch.dorvovel.discharge.ui.sites;

import android.graphics.Bitmap;

import com.g.a.ab;
import com.g.a.an;

/**
 * Image load callback that shows the site image in the header and colors the
 * toolbar and status bar from the image's palette.
 */
class SiteImageTarget implements an {

    private SiteDetailsActivity activity;

    SiteImageTarget(SiteDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void a(final Bitmap bitmap) {
        // A recycled bitmap cannot be drawn, so it is neither shown nor sampled for colors; bitmap
        // must be non-null.
        if (bitmap.isRecycled()) {
            // image is recycled, retry
            ab.a(activity)
                    .b(activity.site.getImage());
            ab.a(activity)
                    .a(activity.site.getImage())
                    .a(activity.siteImageTarget);
            return;
        }
        android.support.v7.d.c_2 swatches = android.support.v7.d.c_2.a(bitmap).a();
        activity.imageSite.setImageBitmap(bitmap);

        // Color and status bar
        activity.toolbarLayout.b(swatches.a(activity.colorPrimary));
        activity.toolbarLayout.c(swatches.b(activity.colorPrimaryDark));
    }

    /**
     * Clears the header image and falls back to the activity's default primary colors.
     */
    @Override
    public final void g_() {
        activity.imageSite.setImageResource(android.R.color.transparent);
        activity.toolbarLayout.b(activity.colorPrimary);
        activity.toolbarLayout.c(activity.colorPrimaryDark);
    }

}
