/*
 * Checks that toRgbBytes keeps the first three of each pixel's four buffer bytes in reverse order
 * and drops the fourth, so 1,2,3,4 and 5,6,7,8 become 3,2,1,7,6,5.
 */
package com.evlevan.util;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageConverterTest {

    @Test
    public void keepsFirstThreeBytesOfEachPixelReversed() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        assertArrayEquals(new byte[]{3, 2, 1, 7, 6, 5}, ImageConverter.toRgbBytes(bitmap));
    }
}
