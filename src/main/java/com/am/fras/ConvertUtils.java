/*
 * Native image conversion helpers that take YUV input, a Bitmap or BGR bytes and produce grey,
 * BGR, JPEG bytes or a Bitmap, each applying a rotation chosen by one of the ROTATE_TYPE
 * constants. ImageData is a plain holder for pixel bytes with channel count and size.
 */
package com.am.fras;

import android.graphics.Bitmap;

public class ConvertUtils {
	/**
	 * @class ImageData
	 * @notes image data structure
	 */
	public static class ImageData {
		public byte[] imData = null;
		public int channel = 0;
		public int width = 0;
		public int height = 0;
	}
	static {
		// Any Throwable from loading is swallowed, so a missing library only shows up as an
		// UnsatisfiedLinkError at the first native call.
		try {
			System.loadLibrary("convert-jni");
		} catch (Throwable e) {
		}
	}
	
	/**
	 * These values are passed unchanged as the rotate argument of every conversion method below.
	 */
	public final static int ROTATE_TYPE_270 = 0;
	public final static int ROTATE_TYPE_90 = 1;
	public final static int ROTATE_TYPE_0 = 2;
	public final static int ROTATE_TYPE_180 = 3;

	native public static byte[] yuvToGrayRotate(byte[] in, int iw, int ih,
			int rotate);
	native public static Bitmap yuvToBitmapRotate(byte[] in, int iw, int ih,
			int rotate);
	native public static byte[] yuvToJpgBtyesRotate(byte[] in, int iw, int ih,
			int rotate, int quality);
	native public static byte[] yuvToBgrRotate(byte[] in, int iw, int ih,
			int rotate);

	native public static byte[] bitmapToGrayRotate(Bitmap bitmap, int rotate);
	native public static byte[] bitmapToBgrRotate(Bitmap bitmap, int rotate);
	native public static byte[] bitmapToJpgRotate(Bitmap bitmap, int rotate, int quality);

	native public static byte[] bgrToGrayRotate(byte[] in, int iw, int ih,
			int rotate);
	native public static byte[] bgrToJpegRotate(byte[] in, int iw, int ih,
			int rotate, int quality);
	native public static Bitmap bgrToBitmapRotate(byte[] in, int iw, int ih,
			int rotate);
}
