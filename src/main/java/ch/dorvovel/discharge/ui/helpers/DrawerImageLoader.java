package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import ch.dorvovel.discharge.R;

import com.g.a.ab;
import com.g.a.ap;

/**
 * Placeholder and error images are the generated business logo, using noOpTag.a() as the color.
 */
class DrawerImageLoader extends com.mikepenz.materialdrawer.d.a_2 implements ap {

    private OrganizationDrawer owner;

    DrawerImageLoader(OrganizationDrawer owner) {
        this.owner = owner;
    }

    @Override
    public final void a(ImageView imageView, Uri uri, Drawable placeholder) {
        ab.a(imageView.getContext()).a(uri).a(placeholder).a(this).a(imageView);
    }

    @Override
    public final void cancel(ImageView imageView) {
        ab.a(imageView.getContext()).a(imageView);
    }

    @Override
    public final Drawable a(Context ctx) {
        return owner.createLogoDrawable(owner.noOpTag.a(), R.drawable.ic_business_white_48dp);
    }

    @Override
    public final Drawable b(Context ctx) {
        return owner.createLogoDrawable(owner.noOpTag.a(), R.drawable.ic_business_white_48dp);
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        // Transparent images are flattened onto white. The source bitmap is recycled, so callers
        // must use only the returned one.
        if (bitmap.hasAlpha()) {
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            bitmap2.eraseColor(Color.WHITE);
            Canvas canvasOld = new Canvas(bitmap2);
            canvasOld.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            bitmap = bitmap2;
        }
        return bitmap;
    }

    @Override
    public String a() {
        return "remove_alpha";
    }
}
