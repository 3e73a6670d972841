package ch.dorvovel.discharge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.g.a.ab;
import com.g.a.x;

public class GlideImageDecoder extends com.c.a.a.a.e_2 {
    @Override
    public final Bitmap a(Context context, Uri imageUri) throws Exception {
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        return ab.a(context)
            .a(imageUri)
            .a(imageUri.toString())
            .a(Bitmap.Config.RGB_565)
            .a(x.NO_CACHE)
            .b();
    }
}
