/*
 * Lets the subsampling image view decode its bitmaps through Picasso, loading each one
 * synchronously and without the memory cache.
 */
package ch.dorvovel.discharge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PicassoImageDecoder implements ImageDecoder {
    /**
     * get() blocks the calling thread, and NO_CACHE skips both reading and writing the memory
     * cache, so every decode loads the image again.
     */
    @Override
    public final Bitmap decode(Context context, Uri imageUri) throws Exception {
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        return Picasso.with(context)
            .load(imageUri)
            .stableKey(imageUri.toString())
            .config(Bitmap.Config.RGB_565)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .get();
    }
}
