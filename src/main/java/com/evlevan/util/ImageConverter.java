/*
 * Turns a bitmap with four bytes per pixel into a packed three-byte-per-pixel array, reversing
 * each pixel's first three bytes and dropping the fourth.
 */
package com.evlevan.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class ImageConverter {

    public static byte[] toRgbBytes(Bitmap bitmap) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] argbBytes = byteBuffer.array();
        byte[] rgbBytes = new byte[argbBytes.length / 4 * 3];
        // Pixel count is the byte count divided by four, e.g. 100x100 gives 40000 bytes, 10000
        // pixels and 30000 output bytes.
        int pixelCount = argbBytes.length / 4;
        for (int i = 0; i < pixelCount; i++) {
            rgbBytes[3 * i] = argbBytes[4 * i + 2];
            rgbBytes[3 * i + 1] = argbBytes[4 * i + 1];
            rgbBytes[3 * i + 2] = argbBytes[4 * i];
        }
        return rgbBytes;
    }

}
