/*
 * Acts as a single process-wide front for face recognition that picks one engine implementation
 * and forwards every interface call to it. faceInit either uses a type already stored through
 * setFaceType, or registers a serial-number callback on CameraFlashOperate, maps the serial text
 * to an engine type and then builds and initializes that engine. The context and listener passed
 * to faceInit are kept and reused by selection, getSerial and releaseFace. Until an engine exists,
 * feature extraction returns null and both comparisons return 0.
 */
package com.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.Ralbebex.FaceCommonInterface;
import com.Ralbebex.onFaceSerialCallback;
import com.Ralbebex.onFacecompareAutnResult;
import com.mivinia.AuthenFaceMode;
import com.belvito.JoyuFaceMode;
import com.peltanex.CameraFlashOperate;

public class Facecompare implements FaceCommonInterface {


    public final static int ZKAS_FACE=0x00;
    public final static int SAD_FACE=0x01;
    public final static int YITU_FACE=0x02;
    public final static int JOYU_FACE=0x03;
    /**
     * -1 means unset; faceInit checks it to decide between automatic and manual selection.
     */
    private int mFaceType =-1;
    /**
     * Stays -1 until a serial callback arrives; -2 records a null serial.
     */
    private int mSerialType =-1;
    private int mSetType =0;//0 is automatically obtained, 1 is set manually

    /**
     * The chosen engine; every forwarding method checks it for null first.
     */
    private FaceCommonInterface mImplFaceCommon;
    private Context mContext;
    private static Facecompare mInstance = null;
    private onFacecompareAutnResult mListener;

    /**
     * Creates the single instance on the first call; later calls return the same object with its
     * stored state.
     */
    public static Facecompare getInstance(){
        if(mInstance==null){
            mInstance = new Facecompare();
        }
        return mInstance;
    }
    private Facecompare(){

    }

    public void getSerial(onFaceSerialCallback callback){
        // Uses the context stored by the last faceInit and hands the serial text to the caller
        // unchanged.
        CameraFlashOperate.getInstance(mContext).setStatusCallback(new CameraFlashOperate.StatusCallback() {
            @Override
            public void onResult(String result) {
                if(callback!=null){
                    callback.onSerial(result);
                }
            }
        });
    }

    /**
     * Automatically obtain the algorithm type from the serial number
     */
    private void autoSelectFaceArithmetic(){
        long time = System.currentTimeMillis();
        // Engine selection happens inside this callback, so no engine exists until
        // CameraFlashOperate delivers the serial.
        CameraFlashOperate.getInstance(mContext).setStatusCallback(new CameraFlashOperate.StatusCallback() {
            @Override
            public void onResult(String result) {
                if(result!=null){
                    // The order matters because matching is by substring: a serial containing
                    // "HTAS" also contains "AS", and one containing "HTJY" also contains "JY", so
                    // the longer marker is tested first. A non-null serial that matches none of
                    // the patterns leaves mSerialType at its previous value.
                    if(result.contains("XX")){
                        mSerialType  =-1;
                    }else if(result.contains("HTAS")){
                        mSerialType  =0;
                    }else if(result.contains("AS")){
                        mSerialType  =1;
                    }else if(result.contains("HTJY")){
                        mSerialType  =2;
                    }else if(result.contains("JY")){
                        mSerialType  =3;
                    }else if(result.contains("12345678")){
                        mSerialType =4;
                    }else if(result.contains("01234567")){
                        mSerialType =5;
                    }else if(result.contains("90123456")){
                        mSerialType =6;
                    }else if(result.contains("89012345")){
                        mSerialType =7;
                    }else if(result.contains("HTYT")){
                        mSerialType =8;
                    }else if(result.contains("YT")){
                        mSerialType =9;
                    }
                }else{
                    mSerialType  =-2;
                }
                Log.d("yanjl","Serial No："+result+" Serial Type: "+mSerialType);

                int faceType =-1;
                // Serial types collapse to engine types, e.g. a serial containing "JY" gives type
                // 3 and then SAD_FACE; a type outside the listed cases keeps faceType at -1.
                switch (mSerialType){
                    case -2:
                    case -1:
                        faceType = -1;
                        break;
                    case 0:
                    case 1:
                    case 5:
                    case 6:
                        faceType = ZKAS_FACE;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                        faceType = SAD_FACE;
                        break;
                    case 8:
                    case 9:
                        faceType = YITU_FACE;
                        break;
                }
                mFaceType = faceType;
                Log.d("yanjl","Automatically obtain algorithm type: "+mFaceType);
                Log.d("yanjl","Get serial number time: "+(System.currentTimeMillis() -time));
                // Runs selection right after storing the derived type, using the context and
                // listener saved by faceInit.
                selectFaceArithmetic();
            }
        });
    }

    /**
     * Obtain the serial type derived from the machine serial number (-2 when no serial was read)
     */
    public int getSerialType(){
        return  mSerialType;
    }

    /**
     * Obtain settings mode（0:Is automatically obtained，1:Is manually set）
     */
    public int getSetType(){
        return mSetType;
    }

    /**
     * Algorithm type（ZKAS_FACE=0x00; SAD_FACE = 0x01; JOYU_FACE=0x03）, returns -1 for any other type
     */
    public int setFaceType(int faceType){
        // Only the three listed types are stored; any other value returns -1 and keeps the
        // previous type. A stored type makes the next faceInit skip the serial lookup.
        if(faceType==ZKAS_FACE||faceType==SAD_FACE||faceType==JOYU_FACE){
            mFaceType = faceType;
        }else{
            return -1;
        }
        return 0;

    }

    /**
     * Select Algorithm
     */
    private void selectFaceArithmetic(){
        long time = System.currentTimeMillis();
        // Only ZKAS_FACE, SAD_FACE and JOYU_FACE create an engine. Any other mFaceType, such as -1
        // or YITU_FACE, leaves mImplFaceCommon as it was, and if that is still null the listener
        // receives a failure instead.
        switch (mFaceType){
            case ZKAS_FACE:
                mImplFaceCommon = new AuthenFaceMode();
                break;
            case SAD_FACE:
                mImplFaceCommon = new com.evlevan.FaceCompareImpl();
                break;
            case JOYU_FACE:
                mImplFaceCommon = new JoyuFaceMode();
                break;
        }
        if(mImplFaceCommon !=null){
            // The engine reports its own init result through the same listener the caller passed
            // to faceInit.
            mImplFaceCommon.faceInit(mContext,mListener);
        }else{
            if(mListener!=null){
                mListener.onResult(false,"initialization failed");
            }
        }
        Log.d("yanjl","Algorithm initialization time: "+(System.currentTimeMillis() -time) );
    }

    @Override
    public void faceInit(Context context, onFacecompareAutnResult listener) {
        mContext = context;
        mListener = listener;
        // Context and listener are stored first because both selection paths read them.
        if(mFaceType ==-1){//Invalid type
            autoSelectFaceArithmetic();
            // mSetType is set after the callback is registered and records how the type was
            // chosen.
            mSetType =0;//Is automatically obtained
        }else{
            Log.d("yanjl","Manually set algorithm type: "+mFaceType);
            mSetType =1;//Is manually set
            selectFaceArithmetic();
        }
    }

    @Override
    public byte[] getFaceFeature(Bitmap bitmap) {
        if(mImplFaceCommon ==null){
            return null;
        }
        return mImplFaceCommon.getFaceFeature(bitmap);
    }

    @Override
    public int faceVerify(Bitmap firstRgbBitmap, Bitmap secondRgbBitmap) {
        if(mImplFaceCommon ==null){
            // 0 is returned when no engine has been created yet.
            return 0;
        }
        return mImplFaceCommon.faceVerify(firstRgbBitmap,secondRgbBitmap);
    }

    @Override
    public int faceVerify(byte[] feature_1, byte[] feature_2) {
        if(mImplFaceCommon ==null){
            return 0;
        }
        return  mImplFaceCommon.faceVerify(feature_1,feature_2);
    }

    @Override
    public void releaseFace() {
        if(mImplFaceCommon !=null){
            mImplFaceCommon.releaseFace();
        }
        // Destroys the shared CameraFlashOperate instance even when no engine was created.
        CameraFlashOperate.getInstance(mContext).destroy();
    }
}
