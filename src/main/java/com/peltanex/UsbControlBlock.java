/*
 * Wraps one USB device with an open connection, plus the bus number and device address parsed from
 * its name. CameraFlashOperate keeps these blocks in controlBlocks. The owner and device are held
 * weakly, so the getters fall back to empty, zero or null once either is collected. copy opens an
 * independent second connection, which callers pass to native code. close releases the connection
 * and removes the block from its owner's map.
 */
package com.peltanex;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public final class UsbControlBlock implements Cloneable {
	private String TAG = UsbControlBlock.class.getSimpleName();
	private final WeakReference<CameraFlashOperate> operateRef;
	private final WeakReference<UsbDevice> deviceRef;
	protected UsbDeviceConnection connection;
	/**
	 * Released interface by interface in close, before the connection closes.
	 */
	private final SparseArray<SparseArray<UsbInterface>> interfaces = new SparseArray<>();
	private final int busNumber;
	private final int deviceAddress;

	/**
	 * open specific USB device
	 */
	public UsbControlBlock(final CameraFlashOperate operate, final UsbDevice device) {
		Log.d(TAG, "init UsbControlBlock");
		Log.d(TAG, "device:" + device.toString());
		operateRef = new WeakReference<CameraFlashOperate>(operate);
		deviceRef = new WeakReference<UsbDevice>(device);
		// Without permission the connection is null, and getFileDescriptor will then throw.
		connection = operate.usbManager.openDevice(device);
		final String name = device.getDeviceName();
		final String[] v = !TextUtils.isEmpty(name) ? name.split("/") : null;
		int busnum = 0;
		int devaddr = 0;
		if (v != null) {
			// The last two name segments are the bus and the address: /dev/bus/usb/001/002 gives 1
			// and 2. An empty name leaves both at 0, and non-numeric segments make parseInt throw.
			busnum = Integer.parseInt(v[v.length - 2]);
			devaddr = Integer.parseInt(v[v.length - 1]);
		}
		busNumber = busnum;
		deviceAddress = devaddr;
		if (connection != null) {
			// The results of both calls are discarded.
			connection.getFileDescriptor();
			connection.getRawDescriptors();
		}
	}

	private UsbControlBlock(final UsbControlBlock src) throws IllegalStateException {
		Log.d(TAG, "init UsbControlBlock");
		final CameraFlashOperate operate = src.getOperate();
		final UsbDevice device = src.getDevice();
		// Unlike the public constructor, this one refuses to build a block without a live device
		// and an open connection.
		if (device == null)
			throw new IllegalStateException("device may already be removed");
		connection = operate.usbManager.openDevice(device);
		if (connection == null)
			throw new IllegalStateException("device may already be removed or have no permission");
		operateRef = new WeakReference<CameraFlashOperate>(operate);
		deviceRef = new WeakReference<UsbDevice>(device);
		busNumber = src.busNumber;
		deviceAddress = src.deviceAddress;
	}

	public CameraFlashOperate getOperate() {
		return operateRef.get();
	}

	public final UsbDevice getDevice() {
		return deviceRef.get();
	}

	public String getDeviceName() {
		final UsbDevice device = deviceRef.get();
		return device != null ? device.getDeviceName() : "";
	}

	public int getVendorId() {
		final UsbDevice device = deviceRef.get();
		return device != null ? device.getVendorId() : 0;
	}

	public int getProductId() {
		final UsbDevice device = deviceRef.get();
		return device != null ? device.getProductId() : 0;
	}

	/**
	 * Throws once close has run, or when the open failed.
	 */
	public synchronized int getFileDescriptor() throws IllegalStateException {
		if (connection == null)
			throw new IllegalStateException("already closed or opened without permission");
		return connection.getFileDescriptor();
	}

	public int getBusNumber() {
		return busNumber;
	}

	public int getDeviceAddress() {
		return deviceAddress;
	}

	public synchronized void close() {
		Log.d(TAG, "close");
		// A second close finds the connection null and does nothing.
		if (connection != null) {
			final int n = interfaces.size();
			for (int i = 0; i < n; i++) {
				final SparseArray<UsbInterface> intfs = interfaces.valueAt(i);
				if (intfs != null) {
					final int m = intfs.size();
					for (int j = 0; j < m; j++) {
						final UsbInterface intf = intfs.valueAt(j);
						connection.releaseInterface(intf);
					}
					intfs.clear();
				}
			}
			interfaces.clear();
			connection.close();
			connection = null;
			final CameraFlashOperate operate = operateRef.get();
			if (operate != null) {
				// Removal is keyed by the weakly held device.
				operate.controlBlocks.remove(getDevice());
			}
		}
	}

	/**
	 * Turns the copy constructor's IllegalStateException into a CloneNotSupportedException with
	 * the same message, which the callers' catch blocks then handle.
	 */
	public UsbControlBlock copy() throws CloneNotSupportedException {
		try {
			return new UsbControlBlock(this);
		} catch (IllegalStateException e) {
			throw new CloneNotSupportedException(e.getMessage());
		}
	}
}
