package ch.dorvovel.discharge.ui.auth;

import android.graphics.Bitmap;

import com.g.a.an;

/**
 * Holds the activity directly and writes its imageUser and toolbarLayout fields when the picture
 * arrives.
 */
class PaletteImageTarget implements an {
    private AccountDetailsActivity activity;

    PaletteImageTarget(AccountDetailsActivity activity) {
        this.activity = activity;
    }

    // Shows the loaded picture and derives the toolbar colours from it.
    @Override
    public void a(Bitmap bitmap) {
        android.support.v7.d.c_2 palette = android.support.v7.d.c_2.a(bitmap).a();
        activity.imageUser.setImageBitmap(bitmap);

        activity.toolbarLayout.b(palette.a(activity.colorPrimary));
        activity.toolbarLayout.c(palette.b(activity.colorPrimaryDark));
    }

    @Override
    public void g_() {

    }
}
