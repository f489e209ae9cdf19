/*
 * Declares the evlevan engine's native entry points, loaded from one library by the static
 * initialiser below. Images cross as RGB byte arrays with width, height and stride, and faces as
 * the Face objects detectFaces returns. initialize receives the USB device's vendor and product
 * ids, file descriptor, bus number, address and usbfs root.
 */
package com.evlevan.sdk;

import android.content.res.AssetManager;

/**
 * Native binding of the evlevan face engine. initialize opens the USB face module and returns 0 on
 * success, else a FaceConstant code.
 */
public class FaceEngine
{
    static
    {
        // The native library is loaded once, when this class is first initialised.
        System.loadLibrary("evlevan");
    }
    public native int initialize(AssetManager mgr, String model, int vendorId, int productId, int fileDescriptor,
            int busNum, int devAddr, String usbfs);
    public native Face[] detectFaces(byte[] rgb, int width, int height, int stride, int maxCount);
    public native byte[] extractFeature(byte[] rgb, int width, int height, int stride, Face face);
    public native float verify(byte[] srcRgb, int srcWidth, int srcHeight, int srcStride,
            byte[] tarRgb, int tarWidth, int tarHeight, int tarStride);
    public native float compareFeature(byte[] feature_1, byte[] feature_2);
    public native void release();

}
