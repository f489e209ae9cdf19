/*
 * Registers a USB camera with Robolectric's UsbManager and draws test pictures. plug fixes the
 * device name, class and product, takes a vendor and serial, and adds the device with or without
 * permission. The flash shadow later looks the device up by that name and reports its serial, so
 * the serial decides which engine Facecompare chooses.
 */
package com.peltanex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plugs a USB camera into Robolectric's UsbManager, its serial number standing for what its flash holds,
 * and makes the pictures that it takes.
 */
public final class TestCamera {
    /**
     * UsbControlBlock reads bus 1 and address 2 from this name, and the flash shadow rebuilds
     * exactly this string to find the device.
     */
    public static final String NAME = "/dev/bus/usb/001/002";

    public static UsbDevice plug(String serial, boolean permitted) {
        // FacecompareTest plugs 0x1234 instead of this default vendor to show a camera being
        // refused.
        return plug(serial, 11030, permitted);
    }

    public static UsbDevice plug(String serial, int vendorId, boolean permitted) {
        // The serial is given both as the device's serial number and through the serial reader, so
        // either way of reading it sees the same value.
        UsbDevice device = new UsbDevice.Builder(NAME, vendorId, 0xbcd5, 239, 2, 0, null, null, "1.0",
                new UsbConfiguration[0], serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        // The manager keys devices by name, so plugging again replaces the earlier camera rather
        // than adding a second one.
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    public static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** A 16 x 16 picture with a grey ramp; another shift gives another picture. */
    public static Bitmap picture(int shift) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // With shift 1, pixel x 2, y 3 is grey 35, and with shift 9 it is 59; the mask
                // wraps, so x 15, y 15 with shift 9 gives 375 & 255 = 119, and since x * 16
                // changes along every row no picture is one colour.
                int grey = (x * 16 + y * shift) & 0xff;
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        return bitmap;
    }
}
