/*
 * Picasso target for the user picture on the account details screen: once the bitmap loads it is
 * shown, and a Palette computed from it tints the collapsing toolbar; failure and preparation do
 * nothing.
 */
package ch.dorvovel.discharge.ui.auth;

import android.graphics.Bitmap;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class PaletteImageTarget implements Target {
    private AccountDetailsActivity activity;

    PaletteImageTarget(AccountDetailsActivity activity) {
        this.activity = activity;
    }

    // Shows the loaded picture and derives the toolbar colours from it.
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        android.support.v7.graphics.Palette palette = android.support.v7.graphics.Palette.from(bitmap).generate();
        activity.imageUser.setImageBitmap(bitmap);

        // The theme's primary and primary-dark colours are the fallbacks when the palette finds no
        // muted or dark muted swatch.
        activity.toolbarLayout.setContentScrimColor(palette.getMutedColor(activity.colorPrimary));
        activity.toolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(activity.colorPrimaryDark));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
