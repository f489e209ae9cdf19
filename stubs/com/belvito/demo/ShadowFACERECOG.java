/*
 * Robolectric shadow of FACERECOG: creation succeeds for any non-null AssetManager, and extraction
 * answers NOT_CREATED until createJOYUFace and after releaseJOYUFace.
 */
package com.belvito.demo;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library jni_face (the JOYU engine). The feature of a bitmap is its grey
 * thumbnail of SIDE x SIDE cells; a bitmap of one colour holds no face.
 */
@Implements(FACERECOG.class)
public class ShadowFACERECOG {
    static final int SIDE = 8;
    static final int NO_FACE = -1;
    static final int NOT_CREATED = -2;

    private boolean created;

    @Implementation
    protected int createJOYUFace(AssetManager mgr) {
        created = mgr != null;
        return created ? 0 : NOT_CREATED;
    }

    @Implementation
    protected void releaseJOYUFace() {
        created = false;
    }

    @Implementation
    protected FeatureResult jniFeatureExtract(Bitmap bitmap) {
        FeatureResult result = new FeatureResult();
        if (!created) {
            result.result = NOT_CREATED;
            return result;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        long[] sum = new long[SIDE * SIDE];
        int[] count = new int[SIDE * SIDE];
        int first = bitmap.getPixel(0, 0);
        boolean oneColour = true;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                oneColour &= pixel == first;
                int cell = y * SIDE / height * SIDE + x * SIDE / width;
                sum[cell] += (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                count[cell]++;
            }
        }
        if (oneColour) {
            result.result = NO_FACE;
            return result;
        }
        result.feature = new byte[SIDE * SIDE];
        for (int i = 0; i < sum.length; i++) {
            result.feature[i] = (byte) (count[i] == 0 ? 0 : sum[i] / count[i]);
        }
        return result;
    }

    /** 1 less the mean grey difference of the two thumbnails, as a share of 255. */
    @Implementation
    protected double jniSimiCalculate(byte[] feature_1, byte[] feature_2) {
        int length = Math.min(feature_1.length, feature_2.length);
        double difference = 0;
        for (int i = 0; i < length; i++) {
            difference += Math.abs((feature_1[i] & 0xff) - (feature_2[i] & 0xff));
        }
        return length == 0 ? 0 : 1 - difference / length / 255;
    }
}
