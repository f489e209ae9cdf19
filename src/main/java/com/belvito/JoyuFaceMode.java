/*
 * Adapts a native recognizer object to the shared face interface. faceInit builds the engine from
 * app assets and reports the outcome to the callback. Feature extraction turns a bitmap into a
 * byte feature, and comparison turns a native similarity ratio into an integer score. One
 * recognizer is created per instance and used by every call, so faceInit must run before
 * extraction or comparison, and releaseFace ends its use.
 */
package com.belvito;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.Ralbebex.FaceCommonInterface;
import com.Ralbebex.onFacecompareAutnResult;
import com.belvito.demo.FACERECOG;
import com.belvito.demo.FeatureResult;

public class JoyuFaceMode implements FaceCommonInterface {

    private String TAG = "JoyUsingFaceMode";
    /**
     * Created in the constructor and shared by all methods; releaseFace frees its native engine
     * but keeps the reference.
     */
    private FACERECOG recognizer;
    private onFacecompareAutnResult listener;
    public JoyuFaceMode(){
        recognizer = new FACERECOG();
    }
    @Override
    public void faceInit(Context context, onFacecompareAutnResult callback) {
        Log.d(TAG, "faceInit");
        listener = callback;
        int ret = recognizer.createJOYUFace(context.getAssets());
        Log.d(TAG,"ret ===> "+ ret);
        if(listener!=null){
            // Only a zero code from createJOYUFace counts as success; any other code, including a
            // positive one, is reported to the listener as a failure.
            listener.onResult(ret ==0,ret ==0?"The face engine is initialized successfully":"The face engine failed to initialize");
        }

    }

    @Override
    public byte[] getFaceFeature(Bitmap originalBitmap) {
        Log.d(TAG, "getFaceFeature");
        byte[] feature = null;
        Log.d(TAG, "Bitmap = " + (originalBitmap != null));
        if(originalBitmap==null){
            return feature;
        }
        FeatureResult result = recognizer.jniFeatureExtract(originalBitmap);
        // A negative result code means extraction failed, so null is returned instead of the
        // feature; zero or a positive code yields result.feature.
        if(result.result<0){
           return feature;
        }else{
            feature = result.feature;
        }
        return  feature;
    }

    @Override
    public int faceVerify(Bitmap firstRgbBitmap, Bitmap secondRgbBitmap) {
        Log.d(TAG, "faceVerify");
        Log.d(TAG, "first = " + (firstRgbBitmap != null));
        Log.d(TAG, "second = " + (secondRgbBitmap != null));
        // Null inputs give -1 or -2 so a caller can tell which image was missing; the second image
        // is only checked once the first is present.
        if(firstRgbBitmap==null) {

            Log.d(TAG, "first bitmap feature error");
            return -1;
        }
        if(secondRgbBitmap==null) {
            Log.d(TAG, "second bitmap feature error");
            return -2;
        }
        FeatureResult result1 = recognizer.jniFeatureExtract(firstRgbBitmap);
        FeatureResult result2 = recognizer.jniFeatureExtract(secondRgbBitmap);
        // Delegates to the byte overload, so a null feature from either extraction comes back as
        // -1.
        int faceSimilarity = faceVerify(result1.feature,result2.feature);
        Log.d(TAG, "faceSimilarity = " + faceSimilarity);
        return faceSimilarity;
    }

    @Override
    public int faceVerify(byte[] feature_1, byte[] feature_2) {
        Log.d(TAG, "faceVerify");
        if (feature_1 == null || feature_2 == null) {
            Log.d(TAG, "feature_1 or feature_2 is null");
            return -1;
        }
        double ratio = recognizer.jniSimiCalculate(feature_1,feature_2);
        // The ratio is scaled to a percentage and rounded up, e.g. 0.873 gives 87.3 and then 88.
        int faceCompare = (int) Math.ceil(ratio*100);
        Log.d(TAG, "faceCompare is " + faceCompare);
        return faceCompare;
    }

    @Override
    public void releaseFace() {
        Log.d(TAG, "releaseFace");
        recognizer.releaseJOYUFace();
    }
}
