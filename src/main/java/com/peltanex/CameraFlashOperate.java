/*
 * Finds a USB camera, gets permission for it and then, depending on the mode passed to start,
 * reads camera information through a native call, initializes the am.fras engine, or initializes
 * the shared evlevan FaceEngine. getInstance hands out a single instance, clears the destroyed
 * flag and stores the engine or resource settings in static fields. register creates the
 * permission PendingIntent and registers usbReceiver. start then picks the first qualifying
 * device, and requestDevicePermission either handles it at once or waits for the grant broadcast.
 * handleDevice unregisters, wraps the device in a UsbControlBlock and dispatches on mFaceType, and
 * the engine paths report through onFacecompareAutnResult before calling destroy.
 */
package com.peltanex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.Ralbebex.onFacecompareAutnResult;
import com.common.FaceConstant;
import com.evlevan.sdk.FaceEngine;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CameraFlashOperate{
	private static final String TAG = CameraFlashOperate.class.getSimpleName();
	/**
	 * Appending this object's hash code makes the broadcast action specific to this instance, so
	 * usbReceiver matches only this instance's own permission replies.
	 */
	private final String USB_PERMISSION_ACTION = "com.serenegiant.USB_PERMISSION." + hashCode();
	protected long mNativePtr;
	private final WeakReference<Context> contextRef;
	public final UsbManager usbManager;
    /**
     * Holds the blocks opened by handleDevice, keyed by device. Entries leave when a block closes,
     * on detach, or in destroy.
     */
    public final ConcurrentHashMap<UsbDevice, UsbControlBlock> controlBlocks = new ConcurrentHashMap<>();
    /**
     * Created once and never cleared, so the first Context passed to any getInstance, held weakly,
     * is the one used for services, assets and receivers.
     */
    private static CameraFlashOperate instance;
	/**
	 * Static and set by destroy. While it is true, register throws and isAvailable returns false.
	 * Every getInstance overload resets it.
	 */
	private static volatile boolean destroyed = false;
	private UsbControlBlock mCtrlBlock;
	/**
	 * Set by register alongside registering usbReceiver, and cleared by unregister.
	 */
	private PendingIntent permissionIntent = null;
	private StatusCallback statusCallback;
	private onFacecompareAutnResult faceCallback;
	private String mCameraInfo;
	/**
	 * Mode for handleDevice: -1 reads camera information, 1 initializes the am.fras engine and 2
	 * initializes the evlevan engine. Any other value is reported as invalid.
	 */
	private int mFaceType = -1;
	private final SparseArray<WeakReference<UsbDevice>> weakDevices = new SparseArray();
	/**
	 * Set only by the two-argument getInstance and used by the mode 2 path. destroy leaves it in
	 * place.
	 */
	private static FaceEngine faceEngine;
	/**
	 * Resource ids for the mode 1 engine. The four-argument getInstance supplies them and destroy
	 * resets them to 0.
	 */
	private static int mDetectorResId = 0;
	private static int mLandmarkerResId = 0;
	private static int mFeatureResId = 0;

	//返回信息;
	public interface StatusCallback{
		void onResult(String myResult);
	}

	/**
	 * 构造函数;
	 * @param context
	 */
	public CameraFlashOperate(final Context context){
		Log.d(TAG, "init CameraFlashOperate");
		contextRef = new WeakReference<Context>(context);
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	public static CameraFlashOperate getInstance(Context context){
		// Later calls return the same object and ignore their context.
		if(instance == null){
			instance = new CameraFlashOperate(context);
		}
		// Clearing the flag after destroy lets register work again on the same instance.
		destroyed = false;
		return  instance;
	}

	public static CameraFlashOperate getInstance(Context context,FaceEngine engine){
		if(instance == null){
			instance = new CameraFlashOperate(context);
		}
		destroyed = false;
		faceEngine = engine;
		return  instance;
	}

	public static CameraFlashOperate getInstance(Context context,int detectorResId,int landmarkerResId,int featureResId){
		if(instance == null){
			instance = new CameraFlashOperate(context);
		}
		mDetectorResId = detectorResId;
		mLandmarkerResId = landmarkerResId;
		mFeatureResId = featureResId;
		destroyed = false;
		return  instance;
	}

	@RequiresApi(api = 21)
	public void setStatusCallback(StatusCallback callback){
		Log.d(TAG, "CameraFlashOperate getCameraInfo");
		// Registering before the listener is stored makes a destroyed instance throw. start then
		// registers again, which does nothing while the PendingIntent exists, and runs in
		// camera-information mode.
		register();
		statusCallback = callback;
		start();
	}

	public void start(){
		// Mode -1 with no face callback means a camera-information request.
		start(null,-1);
	}

	public void start(onFacecompareAutnResult callback,int type){
		boolean hasDevCamera = false;
		Log.d(TAG, "registerToRequestPermission and faceType is " + type);
		faceCallback = callback;
		mFaceType = type;
		// Must precede requestDevicePermission, which needs the PendingIntent created here. It
		// throws if the instance was destroyed.
		register();
		List<UsbDevice> deviceList = listUsbCameras();
		Log.d(TAG, "Camera Num:" + deviceList.size());
		// With no cameras listed, the listener hears only this message, because the later message
		// needs a non-empty list.
		if(deviceList.isEmpty() && null != statusCallback){
			statusCallback.onResult("No camera");
		}
		for(UsbDevice usbDevice : deviceList){
			Log.d(TAG, "pid:"  + usbDevice.getProductId() + "|vid:" + usbDevice.getVendorId());

			// Only these product IDs qualify. The return means only the first qualifying device
			// gets a permission request.
			if(usbDevice.getProductId() == 0xbcd5 || usbDevice.getProductId() == 0xbcd6 || usbDevice.getProductId() == 0xbcd9 || usbDevice.getProductId() == 0xbcd2){
				hasDevCamera = true;
				if (mFaceType != 2){
					requestDevicePermission(usbDevice);
					return;
				} else {
					//通过VID筛选摄像头;
					if(usbDevice.getVendorId() == 11030){
						requestDevicePermission(usbDevice);
						return;
					}
				}
			}
		}
		if(!hasDevCamera && !deviceList.isEmpty() && null != statusCallback){
			statusCallback.onResult("No authorized camera available");
		}
		// No device was asked for: stop listening, and end a face run with a failure.
		unregister();
		// Camera-information mode (-1) skips this block and keeps the instance alive.
		if(mFaceType != -1){
			if(null != faceCallback){
				faceCallback.onResult(false,"No authorized camera available");
			}
			destroy();
		}
	}

	/**
	 * Keeps devices whose device class is 239 and subclass is 2. It returns an empty list when
	 * none match or when the manager gives no map.
	 */
	public List<UsbDevice> listUsbCameras() throws IllegalStateException {
		Log.d(TAG, "getUSBCameraDeviceList");
		final HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
		final List<UsbDevice> result = new ArrayList<>();
		if (devices != null) {
			for (final UsbDevice device : devices.values()) {
				Log.d(TAG, "DeviceClass : " + device.getDeviceClass() + ", DeviceSubclass : " + device.getDeviceSubclass());
				if ((device.getDeviceClass() == 239) &&
						(device.getDeviceSubclass() == 2)) {
					Log.d(TAG, "add");
					result.add(device);
				}
			}
		}
		return result;
	}

	public synchronized void requestDevicePermission(final UsbDevice device) {
		Log.d(TAG, "requestPermission");
		// Does nothing after destroy or before register, and no callback fires in that case.
		if (isAvailable()) {
			if (device != null) {
				if (usbManager.hasPermission(device)) {
					// 有权限，获取设备信息
					handleDevice(device);
				} else {
					// 没有权限，弹出权限请求对话框
					try {
						// The grant arrives in usbReceiver, which hands the device on to handleDevice.
						usbManager.requestPermission(device, permissionIntent);
					} catch (Exception e) {
						// A failing request is only printed, and no callback is made.
						e.printStackTrace();
					}
				}
			}
		}
	}

	private synchronized void handleDevice(UsbDevice device){
		Log.d(TAG, "getCameraInfo  mFaceType = " + mFaceType);
		// Unregistering first stops further permission and detach broadcasts and nulls the
		// PendingIntent, so isAvailable returns false until the next register.
		unregister();
		// The block opens its own connection to the device.
		UsbControlBlock ctrlBlock = new UsbControlBlock(this, device);
		controlBlocks.put(device, ctrlBlock);
		switch (mFaceType){
			case -1://获取相机信息;
				loadCameraInfo(ctrlBlock);
				break;
			case 1://初始化引擎;
				initEngineForDevice(ctrlBlock);
				break;
			case 2://初始化人脸模组;
				initEngineWithConnection(device,ctrlBlock);
				break;
			default:
				if (null !=faceCallback){
					faceCallback.onResult(false,"invalid type");
				}
				// Any other mode ends the run.
				destroy();
				break;
		}
	}

	/**
	 * 获取相机信息;
	 * @param ctrlBlock
	 */
	private void loadCameraInfo(UsbControlBlock ctrlBlock) {
		try {
			// copy opens a second connection. If the device is gone or the open fails, the
			// exception lands in the catch below.
			mCtrlBlock = ctrlBlock.copy();
			Log.d(TAG, "mNativePtr:" + mNativePtr);
			mCameraInfo = nativeCameraFlashOperate(mNativePtr,mCtrlBlock.getVendorId(), mCtrlBlock.getProductId(),
					mCtrlBlock.getFileDescriptor(), mCtrlBlock.getBusNumber(), mCtrlBlock.getDeviceAddress(),
					getUSBFSName(mCtrlBlock.getDeviceName()));
			Log.d(TAG, "mCameraInfo = " + mCameraInfo);
		} catch (final Exception e) {
			// On failure the callback gets this message and then also mCameraInfo, which is null.
			mCameraInfo = null;
			if(null != statusCallback) {
				statusCallback.onResult("Failed to obtain camera information");
			}
			Log.e(TAG, e.getMessage());
		}
		// With a listener the instance stays alive for later calls; without one it is destroyed.
		if(null != statusCallback) {
			statusCallback.onResult(mCameraInfo);
		}else{
			destroy();
		}
	}

	/**
	 * 初始化引擎;
	 * @param ctrlBlock
	 */
	private void initEngineForDevice(UsbControlBlock ctrlBlock) {
		boolean result = false;
		try {
			mCtrlBlock = ctrlBlock.copy();
			// Passes the device identifiers, open file descriptor and usbfs root to the am.fras
			// environment, then initializes its engine with the stored resource ids.
			com.am.fras.FaceEngine.initAmEnv(mCtrlBlock.getVendorId(), mCtrlBlock.getProductId(),
					mCtrlBlock.getFileDescriptor(), mCtrlBlock.getBusNumber(), mCtrlBlock.getDeviceAddress(),
					getUSBFSName(mCtrlBlock.getDeviceName()));
			result = com.am.fras.FaceEngine.initEngine(contextRef.get(), "face",mDetectorResId,
					mLandmarkerResId,mFeatureResId );
			Log.d(TAG, "initEngine result = " + result);
		} catch (final Exception e) {
			Log.e(TAG, e.getMessage());
		}
		Log.d(TAG, "VID" + ctrlBlock.getVendorId() + "\n" +
				"PID" + ctrlBlock.getProductId() + "\n" +
				"Auth result：" + com.am.fras.FaceEngine.ErrnoStr(com.am.fras.FaceEngine.getLastError()));
		// The callback receives initEngine's boolean (false if anything threw) and the text for
		// the engine's last error. The instance is destroyed afterwards in every case.
		if(faceCallback != null){
			faceCallback.onResult(result, com.am.fras.FaceEngine.ErrnoStr(com.am.fras.FaceEngine.getLastError()));
		}
		destroy();
	}

	/**
	 * 初始化人脸模组;
	 * @param ctrlBlock
	 */
	private void initEngineWithConnection(UsbDevice usbDevice,UsbControlBlock ctrlBlock) {
		Log.d(TAG, "connection UsbDevice");
		// Stays -202 when openDevice fails or initialize throws, so the callback then reports
		// failure with that code's string.
		int result = -202;
		// This connection is used only for the null check and is closed right after initialize.
		// The engine receives the copied block's descriptor instead.
		UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
		if (connection != null) {
			try {
				mCtrlBlock = ctrlBlock.copy();
				result = faceEngine.initialize(contextRef.get().getAssets(), "evlevan_base.model",mCtrlBlock.getVendorId(),
						mCtrlBlock.getProductId(),mCtrlBlock.getFileDescriptor(), mCtrlBlock.getBusNumber(), mCtrlBlock.getDeviceAddress(),
						getUSBFSName(mCtrlBlock.getDeviceName()));
			}catch (final Exception e) {
				Log.e(TAG, e.getMessage());
			}
			connection.close();
		} else {
			Log.e(TAG, "UsbManager openDevice failed");
		}
		Log.d(TAG, "connection error = " + result);
		if (faceCallback != null) {
			Log.d(TAG, "FaceCallback onResult");
			// Success means a return value of exactly zero from initialize.
			faceCallback.onResult(result == 0, FaceConstant.getErrorString(result));
		}
		destroy();
	}

	/**
	 * Drops the last two path segments of a device name. For example, /dev/bus/usb/001/002 splits
	 * into empty, dev, bus, usb, 001 and 002, and rejoining the first four gives /dev/bus/usb.
	 * Empty names, names with two or fewer segments, and empty results all fall back to
	 * /dev/bus/usb.
	 */
	private final String getUSBFSName(String blockName) {
		Log.d(TAG,"getUSBFSName");
		Log.d(TAG,"blockName = " + blockName);
		String result = null;
		final String[] parts = TextUtils.isEmpty(blockName) ? null : blockName.split("/");
		if ((parts != null) && (parts.length > 2)) {
			final StringBuilder sb = new StringBuilder(parts[0]);
			for (int i = 1; i < parts.length - 2; i++)
				sb.append("/").append(parts[i]);
			result = sb.toString();
		}
		if (TextUtils.isEmpty(result)) {
			result = "/dev/bus/usb";
		}
		Log.d(TAG,"result = " + result);
		return result;
	}

	/**
	 * Handles the two actions that register subscribes to: a granted permission continues with
	 * handleDevice, and a detach closes that device's block if there is one.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive: " + action);
			if (USB_PERMISSION_ACTION.equals(action)) {
				final boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				Log.d(TAG, "ACTION_USB_PERMISSION:success = " + granted);
				// A denial is only logged; the receiver stays registered and no callback fires.
				if (granted) {
					handleDevice(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				final UsbControlBlock ctrlBlock = controlBlocks.get(device);
				if (ctrlBlock != null) {
					ctrlBlock.close();
				}
			}
		}
	};

	public synchronized boolean isAvailable() {
		// True only between register and unregister on an instance that has not been destroyed.
		return !destroyed && (permissionIntent != null);
	}

	private static boolean libLoaded = false;

	static {
		// Loads the CameraFlashOperate native library when the class initializes.
		if (!libLoaded) {
			System.loadLibrary("CameraFlashOperate");
			libLoaded = true;
		}
	};

	/**
	 * Native reader for camera-information mode. It takes the device identifiers, connection
	 * descriptor and usbfs root and returns the info string.
	 */
	private static final native String nativeCameraFlashOperate(long mNativePtr, int venderId, int productId,
			int fileDescriptor, int busNum, int devAddr, String usbfs_str);

	public synchronized void register() throws IllegalStateException {
		Log.d(TAG, "register");
		// A destroyed instance refuses to register: the listener is told, then
		// IllegalStateException propagates to start or setStatusCallback.
		if (destroyed) {
			if (null != statusCallback) {
				statusCallback.onResult("already destroyed");
			}
			throw new IllegalStateException("already destroyed");
		}
		// Only the first register after creation or after unregister builds the PendingIntent and
		// receiver; repeated calls do nothing. If the context has been collected, the
		// PendingIntent stays null and isAvailable stays false.
		if (permissionIntent == null) {
			final Context context = contextRef.get();
			if (context != null) {
				permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION), 0);
				final IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				context.registerReceiver(usbReceiver, filter);
			}
		}
	}

	public synchronized void unregister() throws IllegalStateException {
		Log.d(TAG, "unregister");
		if (permissionIntent != null) {
			final Context context = contextRef.get();
			// Unregistration errors, such as a receiver that was never registered, are printed and
			// ignored; the PendingIntent is cleared regardless.
			try {
				if (context != null) {
					context.unregisterReceiver(usbReceiver);
				}
			} catch (final Exception e) {
				e.printStackTrace();

			}
			permissionIntent = null;
		}
	}

	public void destroy() {
		Log.d(TAG, "CameraFlashOperate destroy");
		// Further calls do nothing until the next getInstance clears the flag.
		if (!destroyed) {
			// destroy does not unregister the receiver and leaves statusCallback and the static
			// faceEngine set. Only the run state, resource ids and blocks are reset.
			destroyed = true;
			faceCallback = null;
			mFaceType = -1;
			mDetectorResId = 0;
			mLandmarkerResId = 0;
			mFeatureResId = 0;
			Set<UsbDevice> keys = ((AbstractMap<UsbDevice, UsbControlBlock>) controlBlocks).keySet();
			if (keys != null) {
				try {
					// ConcurrentHashMap iteration tolerates removal during the loop. Each removed
					// block is closed, and close then tries to remove it again.
					for (UsbDevice key : keys) {
						UsbControlBlock ctrlBlock = controlBlocks.remove(key);
						if (ctrlBlock != null) {
							ctrlBlock.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			controlBlocks.clear();
		}
	}

}
