/*
 * Supplies the material drawer with its images. Image URIs are loaded into image views through
 * Picasso, and every loaded bitmap passes through transform(), which flattens transparency onto
 * white. Placeholders are a business icon on a randomly colored circle, drawn by the owning
 * OrganizationDrawer from its shared color generator. Picasso caches transformed results under
 * key(), so the key and the transform have to change together.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import ch.dorvovel.discharge.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Placeholder and error images are the generated business logo, using colorGenerator.getRandomColor()
 * as the color.
 */
class DrawerImageLoader extends com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader implements Transformation {

    private OrganizationDrawer owner;

    DrawerImageLoader(OrganizationDrawer owner) {
        this.owner = owner;
    }

    @Override
    public final void set(ImageView imageView, Uri uri, Drawable placeholder) {
        Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).transform(this).into(imageView);
    }

    @Override
    public final void cancel(ImageView imageView) {
        Picasso.with(imageView.getContext()).cancelRequest(imageView);
    }

    @Override
    public final Drawable placeholder(Context ctx) {
        // Each call draws a fresh random color, so two placeholders shown at once need not match.
        return owner.createLogoDrawable(owner.colorGenerator.getRandomColor(), R.drawable.ic_business_white_48dp);
    }

    @Override
    public final Drawable placeholder(Context ctx, String tag) {
        return owner.createLogoDrawable(owner.colorGenerator.getRandomColor(), R.drawable.ic_business_white_48dp);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // Bitmaps without alpha pass through untouched. Otherwise the image is drawn over a white
        // bitmap of the same size and config. The source is recycled because Picasso expects a
        // transformation that returns a new bitmap to recycle its input.
        if (bitmap.hasAlpha()) {
            Bitmap opaqueBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            opaqueBitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(opaqueBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            bitmap = opaqueBitmap;
        }
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso builds its cache key from this value, so it must stay distinct from any other
        // transformation's key.
        return "remove_alpha";
    }
}
