/*
 * Implements the face interface on top of a FaceEngine. faceInit hands a new engine to the
 * CameraFlashOperate singleton, which opens the USB camera module and initializes that engine
 * asynchronously, reporting through the supplied callback. The other methods convert bitmaps to
 * packed three-byte pixels and pass them to the same engine for detection, feature extraction or
 * direct comparison. Similarity results are multiplied by 100 and rounded up to an integer.
 * releaseFace frees the engine, and a later faceInit builds a fresh one.
 */
package com.evlevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.Ralbebex.FaceCommonInterface;
import com.Ralbebex.onFacecompareAutnResult;
import com.evlevan.util.ImageConverter;
import com.evlevan.sdk.Face;
import com.evlevan.sdk.FaceEngine;
import com.peltanex.CameraFlashOperate;

public class FaceCompareImpl implements FaceCommonInterface {
    /**
     * faceInit replaces this instance, and only the replacement is handed to CameraFlashOperate
     * for device initialization.
     */
    private FaceEngine faceEngine = new FaceEngine();
    private String logTag = "SaFaceMode";
    @Override
    public void faceInit(Context context, onFacecompareAutnResult callback) {
        Log.d(logTag,"faceInit");
        faceEngine = new FaceEngine();
        // Type 2 selects the face-module branch of CameraFlashOperate.handleDevice. The outcome
        // may arrive only after a USB permission dialog, so faceInit returns before initialization
        // finishes.
        CameraFlashOperate.getInstance(context,faceEngine).start(callback,2);
    }

    /**
     * 获取人脸特征值;
     * @param bitmap
     * @return
     */
    @Override
    public byte[] getFaceFeature(Bitmap bitmap) {
        byte[] faceFeature = null;
        Log.d(logTag, "getFaceFeature");
        Log.d(logTag, "Bitmap = " + (bitmap != null));
        byte[] imageRgb = ImageConverter.toRgbBytes(bitmap);
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // Three bytes per pixel with no row padding, e.g. width 640 gives stride 1920.
        int imageStride = imageWidth * 3;
        Face[] faces = faceEngine.detectFaces(imageRgb, imageWidth, imageHeight, imageStride, 10);
        // A null detection result ends the method with a null feature.
        if (faces == null) {
            Log.d(logTag, "face detectFaces error");
            return  faceFeature;
        }
        // Only the first detected face is used for extraction.
        Face face = faces[0];
        faceFeature = faceEngine.extractFeature(imageRgb, imageWidth, imageHeight, imageStride, face);
        return  faceFeature;
    }

    /**
     * 人脸识别
     * @param bitmap1
     * @param bitmap2
     * @return
     */
    @Override
    public int faceVerify(Bitmap bitmap1,Bitmap bitmap2) {
        Log.d(logTag, "faceVerify");
        Log.d(logTag, "first = " + (bitmap1 != null));
        Log.d(logTag, "second = " + (bitmap2 != null));
        //缩放;
        float scaleSize =0.5f;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleSize, scaleSize);
        // Scaling by 0.5 on both axes halves each dimension, e.g. 640x480 becomes 320x240 with
        // stride 960, so the engine compares smaller images.
        Bitmap bmSmallSrc = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
        Bitmap bmSmallTar = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
        // 图片转数组;
        byte[] srcRgb = ImageConverter.toRgbBytes(bmSmallSrc);
        int srcWidth = bmSmallSrc.getWidth();
        int srcHeight = bmSmallSrc.getHeight();
        int srcStride = srcWidth * 3;

        byte[] tarRgb = ImageConverter.toRgbBytes(bmSmallTar);
        int tarWidth = bmSmallTar.getWidth();
        int tarHeight = bmSmallTar.getHeight();
        int tarStride = tarWidth * 3;
        // 比较;
        float similarity = faceEngine.verify(srcRgb, srcWidth, srcHeight, srcStride, tarRgb, tarWidth, tarHeight, tarStride);
        // Rounds up to a whole percent: 0.823 becomes 82.3, which is returned as 83.
        return  (int)Math.ceil(similarity * 100);
    }

    /**
     * 人脸特征比较；
     * @param feature_1
     * @param feature_2
     * @return
     */
    @Override
    public int faceVerify(byte[] feature_1, byte[] feature_2) {
        // Returns -1 when either feature is missing; otherwise it returns the similarity as a
        // rounded-up percent, e.g. 0.5 gives 50.
        int faceCompare = 0;
        Log.d(logTag, "faceVerify");
        if(null != feature_1 && null != feature_2){
            float similarity = faceEngine.compareFeature(feature_1, feature_2);
            faceCompare = (int)Math.ceil(similarity * 100);
            Log.d(logTag, "faceCompare is " + faceCompare);
         }else{
             Log.d(logTag, "feature_1 or feature_2 is null");
             faceCompare = -1;
        }
       return faceCompare;
    }

    /**
     * 资源释放；
     */
    @Override
    public void releaseFace() {
       Log.d(logTag, "releaseFace");
      // The field keeps referencing the released engine until faceInit replaces it.
      faceEngine.release();
    }
}
