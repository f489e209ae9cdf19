/*
 * Binds native face routines from the jni_face library, which loads when the class initializes:
 * engine create and release, bitmap feature extraction and feature similarity.
 */
package com.belvito.demo;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

public class FACERECOG
{
    static
    {
        System.loadLibrary("jni_face");
    }
    public native int  createJOYUFace(AssetManager mgr);
    public native void releaseJOYUFace();
    public native FeatureResult jniFeatureExtract(Bitmap bitmap);
    public native double jniSimiCalculate(byte[] feature_1, byte[] feature_2);

}
