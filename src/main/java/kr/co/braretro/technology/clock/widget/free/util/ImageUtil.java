/*
 * Decodes a drawable in two passes. The first pass reads only the size, and no pixels are
 * allocated. The second pass decodes at the sample size found between them.
 */
package kr.co.braretro.technology.clock.widget.free.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * Decodes a drawable at the largest power-of-two reduction that still covers
     * reqWidth x reqHeight pixels.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // For example, a 2000x1000 image with a requested 400x200 gives halves of 1000x500. The
        // loop goes from 1 to 2 to 4 and stops there, since 1000/4 < 400. The image then decodes
        // at 500x250.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
