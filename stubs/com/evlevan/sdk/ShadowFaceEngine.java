/*
 * Robolectric shadow whose initialize always returns -100 and whose other calls return only null,
 * zero or nothing.
 */
package com.evlevan.sdk;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the evlevan engine library. It holds no authorization, so initialize refuses and
 * the engine never starts: no faces, no features, no similarity.
 */
@Implements(FaceEngine.class)
public class ShadowFaceEngine {
    /** FaceConstant's "Authorization not found". */
    static final int AUTHORIZATION_NOT_FOUND = -100;

    @Implementation
    protected int initialize(AssetManager mgr, String model, int vendorId, int productId, int fileDescriptor,
            int busNum, int devAddr, String usbfs) {
        return AUTHORIZATION_NOT_FOUND;
    }

    @Implementation
    protected Face[] detectFaces(byte[] rgb, int width, int height, int stride, int maxCount) {
        return null;
    }

    @Implementation
    protected byte[] extractFeature(byte[] rgb, int width, int height, int stride, Face face) {
        return null;
    }

    @Implementation
    protected float verify(byte[] srcRgb, int srcWidth, int srcHeight, int srcStride,
            byte[] tarRgb, int tarWidth, int tarHeight, int tarStride) {
        return 0;
    }

    @Implementation
    protected float compareFeature(byte[] feature_1, byte[] feature_2) {
        return 0;
    }

    @Implementation
    protected void release() {
    }
}
