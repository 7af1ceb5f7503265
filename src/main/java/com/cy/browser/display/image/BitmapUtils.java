/*
 * Decodes an image file scaled down to roughly fit a maximum size. A bounds-only pass reads the
 * dimensions, calculateInSampleSize turns them into a subsampling factor, and a second pass
 * decodes the pixels with that factor.
 */
package com.cy.browser.display.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap的相关类
 */

public class BitmapUtils {
    public static Bitmap decodeSampledBitmap(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(maxWidth, maxHeight, options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Rounds each axis ratio and takes the smaller one, so the decoded image can stay above one
     * limit. For example, 4000x3000 into 1000x1000 gives min(4, 3) = 3.
     */
    public static int calculateInSampleSize(int maxWidth, int maxHeight, BitmapFactory.Options options) {
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int inSampleSize = 1;
        if (outWidth > maxWidth || outHeight > maxHeight) {
            inSampleSize = Math.min(Math.round((float)outWidth / (float)maxWidth),
                    Math.round((float)outHeight /(float) maxHeight));
        }
        return inSampleSize;
    }

}
