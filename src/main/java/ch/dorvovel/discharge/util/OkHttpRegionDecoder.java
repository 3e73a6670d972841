/*
 * Serves image tiles to the subsampling image view. init opens the image from a local file or over
 * HTTP through OkHttp, builds one BitmapRegionDecoder from it and reports the full size.
 * decodeRegion then cuts out sampled regions on demand until recycle frees the decoder. Region
 * decoding shares one lock, so concurrent tile requests run one after another against the same
 * decoder.
 */
package ch.dorvovel.discharge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.jakewharton.picasso.OkHttp3Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpRegionDecoder implements ImageRegionDecoder {
    private final OkHttpClient httpClient = new OkHttpClient.Builder().build();
    private final Object lock = new Object();
    private BitmapRegionDecoder regionDecoder;

    @Override
    public final Bitmap decodeRegion(Rect region, int sampleSize) {
        // Decode one region at a time
        synchronized (lock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = regionDecoder.decodeRegion(region, options);

            // A null result is raised as an exception rather than returned.
            if (bitmap == null) {
                throw new RuntimeException("Region decoder returned null bitmap - image format may not be supported");
            }

            return bitmap;
        }
    }

    @Override
    public final Point init(Context context, Uri uri) throws Exception {
        String uriScheme = uri.getScheme();

        // Local files are read directly, anything else is loaded over HTTP
        InputStream inputStream;
        if (uriScheme.equals("file")) {
            inputStream = new FileInputStream(new File(uri.getPath()));
        } else {
            // Any scheme other than file goes through OkHttp3Downloader, using this instance's
            // client.
            inputStream = new OkHttp3Downloader(this.httpClient).load(uri, 0).getInputStream();
        }

        try {
            // With isShareable false the decoder keeps its own copy of the data, so the stream is
            // closed right after creation, even when creation throws.
            regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
        } finally {
            inputStream.close();
        }

        return new Point(regionDecoder.getWidth(), regionDecoder.getHeight());
    }

    @Override
    public final boolean isReady() {
        // False before init has built a decoder and after recycle.
        return this.regionDecoder != null && !this.regionDecoder.isRecycled();
    }

    @Override
    public final void recycle() {
        this.regionDecoder.recycle();
    }
}
