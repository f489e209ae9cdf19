/*
 * Robolectric shadow that answers the flash read with the serial number of the UsbManager device
 * at usbfs/bus/address.
 */
package com.peltanex;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library CameraFlashOperate and the camera's flash: the serial that the
 * flash holds is the serial number of the USB device that the application's UsbManager lists.
 */
@Implements(CameraFlashOperate.class)
public class ShadowCameraFlashOperate {

    /** The serial of the device named usbfs/bus/address ("/dev/bus/usb/001/002"), null when none is attached. */
    @Implementation
    protected static String nativeCameraFlashOperate(long nativePtr, int vendorId, int productId,
            int fileDescriptor, int busNum, int devAddr, String usbfs) {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbManager.getDeviceList().get(String.format("%s/%03d/%03d", usbfs, busNum, devAddr));
        return device == null ? null : device.getSerialNumber();
    }
}
