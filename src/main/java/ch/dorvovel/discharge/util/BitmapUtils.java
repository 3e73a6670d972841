/*
 * Static helpers for image files: decoding a crop of a photo at reduced size and turning it
 * upright by its EXIF orientation, resolving a content URI to a file system path through the media
 * store, and copying a file. decodeRegionRotated reads the image header first and picks a
 * power-of-two sample size with calculateInSampleSize. It then maps the crop from upright to
 * stored coordinates, decodes only that region and rotates the result. The methods share no state;
 * decodeRegionRotated and copyFile catch their own failures and report them as null or false.
 */
package ch.dorvovel.discharge.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapUtils {
    /**
     * Doubles the sample size from 1 for as long as the halved image divided by it still reaches
     * the request on both sides. For a 4000x3000 image and a 1000x1000 request the half sides are
     * 2000x1500: 1500/1 >= 1000 gives 2, then 1500/2 = 750 < 1000 stops, so 2 is returned. An
     * image already within the request gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes cropRect, given in the upright (EXIF-rotated) frame, at a power-of-two subsample
     * aimed at reqWidth x reqHeight, and returns it upright. Any exception, from a missing file to
     * a region outside the image, yields null.
     */
    public static Bitmap decodeRegionRotated(String filename, int reqWidth, int reqHeight, Rect cropRect) {
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, the
            // stored unrotated size that the mapping below needs, without allocating pixels.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, bitmapOptions);

            int imageWidth = bitmapOptions.outWidth;
            int imageHeight = bitmapOptions.outHeight;
            // The sample size comes from the whole image's size, not the crop's. The same options
            // object goes to decodeRegion, so the sampling applies to the region.
            bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, reqWidth, reqHeight);
            bitmapOptions.inJustDecodeBounds = false;

            Rect decodeBounds = cropRect;
            ExifInterface exif = new ExifInterface(filename);
            // A file without an orientation tag counts as normal, leaving both the crop and the
            // matrix unchanged.
            int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            );

            Matrix bitmapMatrix = new Matrix();

            // Map the crop rectangle back to the unrotated image coordinates
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                // For a 90-degree tag the upright image is the stored one turned clockwise, so
                // upright x becomes stored y, and stored y is measured back from the stored
                // height. With stored height 3000, an upright crop (0, 0, 100, 200) becomes stored
                // (0, 2900, 200, 3000).
                decodeBounds = new Rect(
                    decodeBounds.top,
                    imageHeight - decodeBounds.right,
                    decodeBounds.bottom,
                    imageHeight - decodeBounds.left
                );

                bitmapMatrix.postRotate(90);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                // A half turn mirrors both axes: in a 4000x3000 image the crop (0, 0, 100, 200)
                // becomes (3900, 2800, 4000, 3000).
                decodeBounds = new Rect(
                    imageWidth - decodeBounds.right,
                    imageHeight - decodeBounds.bottom,
                    imageWidth - decodeBounds.left,
                    imageHeight - decodeBounds.top
                );

                bitmapMatrix.postRotate(180);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // For 270 degrees upright y becomes stored x, counted back from the stored width:
                // in a 4000-wide image (0, 0, 100, 200) becomes (3800, 0, 4000, 100).
                decodeBounds = new Rect(
                        imageWidth - decodeBounds.bottom,
                        decodeBounds.left,
                        imageWidth - decodeBounds.top,
                        decodeBounds.right
                );

                bitmapMatrix.postRotate(270);
            }

            // Other orientation values, mirrored ones included, arrive here with the crop as given
            // and no rotation; only the mapped region's pixels are decoded.
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(filename, false);
            Bitmap outBitmap = regionDecoder.decodeRegion(decodeBounds, bitmapOptions);
            regionDecoder.recycle();

            // Applies the rotation chosen above with filtering. With an identity matrix this
            // produces an unrotated bitmap of the same size.
            outBitmap = Bitmap.createBitmap(
                outBitmap,
                0,
                0,
                outBitmap.getWidth(),
                outBitmap.getHeight(),
                bitmapMatrix,
                true
            );

            return outBitmap;
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Returns a file path. Returns "" when a document id lacks exactly one ':' or a query has no
     * matching row. Returns null when CursorLoader yields no cursor.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String result = "";
        Cursor cursor = null;

        // From Honeycomb on, the path is read from the images DATA column; older versions query
        // the URI directly in the else branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            String[] projection = {MediaStore.Images.Media.DATA};

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // A document URI is resolved by looking up the part after the ':' of its document
                // id as an _id among external images, and the method returns whatever that lookup
                // gave.
                if (DocumentsContract.isDocumentUri(context, contentUri)) {
                    String wholeId = DocumentsContract.getDocumentId(contentUri);
                    String[] idSplit = wholeId.split(":");

                    if (idSplit.length == 2) {
                        String id = idSplit[1];

                        projection = new String[]{MediaStore.Images.Media.DATA};

                        Cursor uriCursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            "_id=?", new String[]{id}, null);

                        int columnIndex = uriCursor.getColumnIndex(projection[0]);

                        if (uriCursor.moveToFirst()) {
                            result = uriCursor.getString(columnIndex);
                        }

                        uriCursor.close();
                    }

                    return result;
                } else if (!MediaStore.AUTHORITY.equals(contentUri.getAuthority())) {
                    // On KitKat and later, non-document URIs other than media store ones return
                    // their path as is, without a query.
                    return contentUri.getPath();
                } else {
                    // Media store URIs are queried as they are and read by the shared code below.
                    cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
                }
            } else {
                // Between Honeycomb and KitKat, calling loadInBackground directly runs the query
                // on the calling thread.
                cursor = new CursorLoader(context, contentUri, projection,
                    null, null, null).loadInBackground();

                if (cursor == null) {
                    return null;
                }
            }
        } else {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        }

        // Only the first row is read; a cursor without the DATA column throws here instead of
        // returning.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        if (cursor.moveToFirst()) {
            result = cursor.getString(column_index);
        }
        cursor.close();

        return result;
    }

    /**
     * Creates missing parent folders and overwrites an existing dst. Returns false if folder
     * creation fails or any exception occurs, which is logged with Timber.e. A dst with no parent
     * also throws inside the try and returns false.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            File dstFolder = dst.getParentFile();
            if (!dstFolder.exists()) {
                if (!dstFolder.mkdirs()) {
                    return false;
                }
            }

            InputStream input = new FileInputStream(src);
            OutputStream output = new FileOutputStream(dst);

            byte[] buf = new byte[1024];

            int len;
            // read returns up to 1024 bytes and -1 at end of file. Only len bytes are written,
            // since the last read may fill just part of buf.
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }

            input.close();
            output.flush();
            output.close();

            return true;
        } catch (FileNotFoundException notFoundException) {
            timber.log.Timber.e(notFoundException);
        } catch (Exception exception) {
            timber.log.Timber.e(exception);
        }

        return false;
    }
}
