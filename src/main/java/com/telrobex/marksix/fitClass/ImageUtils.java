/*
 * Decodes images from content or file Uris into RGB_565 bitmaps sized to a request. decodeUri
 * first reads only the bounds through resolveUri and picks a sample size from them. It then
 * decodes the pixels through resolveUriForBitmap with the same options object, so the two calls
 * must run in that order on it. Failures in either step are swallowed and show up only as a null
 * bitmap.
 */
package com.telrobex.marksix.fitClass;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import java.io.InputStream;

public class ImageUtils {
    
    /**
     * Returns a size-by-size copy on a white RGB_565 canvas with the decoded image drawn centred,
     * or null when decoding yields nothing.
     */
    @Deprecated
    public static Bitmap decodeUriAsSquare(Context context, Uri uri, int size) {
        Bitmap bitmap = null;
        try {
            Bitmap oldBitmap = decodeUri(context, uri, size, size, true);
            if (oldBitmap == null) {
                return null;
            }
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(oldBitmap, (size - oldBitmap.getWidth()) / 2f, (size - oldBitmap.getHeight()) / 2f, null);
        } catch (Exception e) {
        }
        return bitmap;
    }
    
    public static Bitmap decodeUri(Context context, final Uri uri, final int reqWidth, final int reqHeight, boolean scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //解析Bitmap的長寬
        options.inJustDecodeBounds = true;

        resolveUri(context, uri, options);

        int sample = 1;

        // Finds the smallest integer divisor that brings both sides within the request. Example:
        // 1000x800 with a 300x300 request fails at 1, 2 and 3 (333x266) and stops at 4 (250x200).
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            int originalWidth = options.outWidth / sample;
            int originalHeight = options.outHeight / sample;
            if (originalWidth <= reqWidth && originalHeight <= reqHeight) {
                break;
            }
            sample++;
        }

        // When scaling, one step less than the fitting divisor is used, 3 in the example above,
        // which keeps more pixels for createScaledBitmap to stretch to exactly reqWidth by
        // reqHeight.
        if (scale) {
            options.inSampleSize = (sample > 1) ? sample - 1 : 1;
        } else {
            options.inSampleSize = sample;
        }

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap oldBitmap = null;
        try {
            oldBitmap = resolveUriForBitmap(context, uri, options);
            if (scale) {
                oldBitmap = Bitmap.createScaledBitmap(oldBitmap, reqWidth, reqHeight, true);
            }
        } catch (Exception e) {
        }
        return oldBitmap;
    }

    /**
     * 解析uri
     * @param context Context
     * @param uri Uri
     * @param options 選項
     */
    private static void resolveUri(Context context, Uri uri, BitmapFactory.Options options) {
        // Only content and file schemes are read; any other Uri leaves options untouched.
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) && !ContentResolver.SCHEME_FILE.equals(scheme)) {
            return;
        }

        InputStream stream = null;

        try {
            stream = context.getContentResolver().openInputStream(uri);
            // With inJustDecodeBounds set, this call fills outWidth and outHeight without
            // allocating pixels.
            BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static Bitmap resolveUriForBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) && !ContentResolver.SCHEME_FILE.equals(scheme)) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            // Returns null when the scheme is unsupported, the stream cannot be opened or decoding
            // fails.
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }
}
