package com.example.v8475008.smat.misc.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.v8475008.smat.ActivityReviewListDetails;

/**
 * Decodes a picture file scaled down toward 1024x768, by the sample size the review screen uses
 * for the audited image.
 */
public class ImageUtils {

    private static ImageUtils instance = null;

    public static ImageUtils getInstance() {
        if (instance == null)
            instance = new ImageUtils();
        return instance;
    }

    public Bitmap getCompressedBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ActivityReviewListDetails.calculateInSampleSize(options, 1024, 768);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
