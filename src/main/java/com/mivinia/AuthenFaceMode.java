/*
 * Implements the interface with an engine that needs three raw model resources. Initialization is
 * handed to CameraFlashOperate, which receives the caller's callback and reports the outcome.
 * Features come from converting a bitmap to BGR bytes and taking the first face result, and
 * comparisons pass two feature arrays to FaceEngine.faceCompare. releaseFace destroys the
 * FaceEngine engine.
 */
package com.mivinia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.Ralbebex.FaceCommonInterface;
import com.Ralbebex.onFacecompareAutnResult;
import com.am.fras.ConvertUtils;
import com.am.fras.FaceEngine;
import com.peltanex.CameraFlashOperate;

public class AuthenFaceMode implements FaceCommonInterface {

    private String TAG = "AuthenFaceMode";

    @Override
    public void faceInit(Context context, onFacecompareAutnResult callback) {
        Log.d(TAG, "faceInit");
        // Resources are looked up by name in the app package; Android returns 0 for a missing
        // name, and that 0 is passed on as is.
        int res_core = context.getResources().getIdentifier("core", "raw", context.getPackageName());
        int res_lm = context.getResources().getIdentifier("lm", "raw", context.getPackageName());
        int res_npd2 = context.getResources().getIdentifier("npd2", "raw", context.getPackageName());
        Log.d(TAG, "params = [ core:" + res_core + ",lm" + res_lm + ",npd2:" + res_npd2 + "]");
        // The resource ids are passed in the order npd2, lm, core, the reverse of their lookup
        // order.
        CameraFlashOperate.getInstance(context,res_npd2,res_lm,res_core).start(callback,1);
    }
    @Override
    public byte[] getFaceFeature(Bitmap originalBitmap) {
        // bgr
        Log.d(TAG, "getFaceFeature");
        Log.d(TAG, "Bitmap = " + (originalBitmap != null));
        byte[] feature = null;
        if (originalBitmap == null) {
            return feature;
        }

        // The bitmap is converted to BGR bytes without rotation, so the original bitmap's width
        // and height match the buffer.
        byte[] bgrData = ConvertUtils.bitmapToBgrRotate(originalBitmap, ConvertUtils.ROTATE_TYPE_0);
        FaceEngine.FaceResult[] faceResults = FaceEngine.getFaceFeature(bgrData, originalBitmap.getWidth(),
                originalBitmap.getHeight(), 1);
        // Only the first detected face is used; a null or empty result array gives null.
        if (faceResults != null && faceResults.length > 0) {
            feature = faceResults[0].feature;
        }
        Log.d(TAG, "feature = " + (feature != null));
        return feature;
    }

    @Override
    public int faceVerify(Bitmap firstRgbBitmap, Bitmap secondRgbBitmap) {
        Log.d(TAG, "faceVerify");
        Log.d(TAG, "first = " + (firstRgbBitmap != null));
        Log.d(TAG, "second = " + (secondRgbBitmap != null));
        byte[] feature_1 = getFaceFeature(firstRgbBitmap);
        if (feature_1 == null) {
            Log.d(TAG, "first bitmap feature error");
            return -1;
        }
        // The second image is only processed when the first yields a feature, so -1 is returned
        // without extracting the second. -2 means the first succeeded and the second did not.
        byte[] feature_2 = getFaceFeature(secondRgbBitmap);
        if (feature_2 == null) {
            Log.d(TAG, "second bitmap feature error");
            return -2;
        }
        int faceSimilarity = FaceEngine.faceCompare(feature_1, feature_2);
        Log.d(TAG, "faceSimilarity = " + faceSimilarity);
        return faceSimilarity;
    }

    @Override
    public int faceVerify(byte[] feature_1, byte[] feature_2) {
        Log.d(TAG, "faceVerify");
        // Null features give -1 without calling the engine; otherwise the engine's score is
        // returned unchanged.
        if (feature_1 == null || feature_2 == null) {
            Log.d(TAG, "feature_1 or feature_2 is null");
            return -1;
        }
        int faceCompare = FaceEngine.faceCompare(feature_1, feature_2);
        Log.d(TAG, "faceCompare is " + faceCompare);
        return faceCompare;
    }

    @Override
    public void releaseFace() {
        Log.d(TAG, "releaseFace");
        FaceEngine.destroyEngine();
    }
}
