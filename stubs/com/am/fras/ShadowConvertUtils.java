/*
 * Robolectric shadow of ConvertUtils that builds the BGR bytes in Java and rejects every rotation
 * but ROTATE_TYPE_0.
 */
package com.am.fras;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library convert-jni: bitmapToBgrRotate without rotation, the one code
 * that the project passes.
 */
@Implements(ConvertUtils.class)
public class ShadowConvertUtils {

    /** The bitmap's pixels as B, G, R bytes, row by row. */
    @Implementation
    protected static byte[] bitmapToBgrRotate(Bitmap bitmap, int rotate) {
        if (rotate != ConvertUtils.ROTATE_TYPE_0) {
            throw new UnsupportedOperationException("only ROTATE_TYPE_0");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            bgr[3 * i] = (byte) pixels[i];
            bgr[3 * i + 1] = (byte) (pixels[i] >> 8);
            bgr[3 * i + 2] = (byte) (pixels[i] >> 16);
        }
        return bgr;
    }
}
