/*
 * Declares the face engine contract: initialise with a result callback, extract a feature from a
 * bitmap, compare two faces given as bitmaps or byte arrays, then release.
 */
package com.Ralbebex;

import android.content.Context;
import android.graphics.Bitmap;

public interface FaceCommonInterface {

    void faceInit(Context context, onFacecompareAutnResult callback);

    byte[] getFaceFeature(Bitmap bitmap);

    int faceVerify(Bitmap bitmap1, Bitmap bitmap2);

    int faceVerify(byte[] data1, byte[] data2);

    void releaseFace();
}
