/*
 * Tests CameraFlashOperate against Robolectric's UsbManager and the shadowed flash reader. A
 * permission broadcast decides whether a camera's serial reaches the status callback, and
 * UsbControlBlock takes bus and address from the device name. The private getUSBFSName reduces
 * that name to the usbfs root.
 */
package com.peltanex;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraFlashOperateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CameraFlashOperate operate;

    @Before
    public void freshInstance() {
        // Without clearing the static instance, a callback and control blocks from an earlier test
        // would remain.
        ReflectionHelpers.setStaticField(CameraFlashOperate.class, "instance", null);
        operate = CameraFlashOperate.getInstance(context);
    }

    @Test
    public void aCameraGrantedAtThePromptIsRead() {
        // Plugged without permission, so only the broadcast below can lead to reading the camera.
        UsbDevice camera = TestCamera.plug("HTJY0001", false);
        List<String> serials = new ArrayList<>();
        operate.setStatusCallback(serials::add);
        // The private action string is read instead of copied, so the broadcast always matches
        // what the receiver listens for.
        String action = ReflectionHelpers.getField(operate, "USB_PERMISSION_ACTION");
        Intent answer = new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, camera);
        context.sendBroadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idle();
        // A denied answer leaves the callback silent.
        assertEquals(List.of(), serials);

        // Both the manager's grant and the answer's extra are set, as when a user accepts a real
        // prompt; the same intent is reused with the extra overwritten.
        TestCamera.usbManager().grantPermission(camera);
        context.sendBroadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("HTJY0001"), serials);
    }

    @Test
    public void controlBlockTakesBusAndAddressFromTheName() {
        UsbControlBlock block = new UsbControlBlock(operate, TestCamera.plug("HTAS0001", true));
        // TestCamera.NAME ends in 001/002, read as bus 1 and address 2.
        assertEquals(1, block.getBusNumber());
        assertEquals(2, block.getDeviceAddress());
    }

    @Test
    public void usbfsNameDropsBusAndAddressOrFallsBack() {
        // The root is the name without its last two parts, so /mnt/usbfs/003/004 gives /mnt/usbfs;
        // with nothing before bus and address, or an empty name, the result falls back to
        // /dev/bus/usb.
        assertEquals("/dev/bus/usb", usbfsName(TestCamera.NAME));
        assertEquals("/mnt/usbfs", usbfsName("/mnt/usbfs/003/004"));
        assertEquals("/dev/bus/usb", usbfsName("003/004"));
        assertEquals("/dev/bus/usb", usbfsName(""));
    }

    private String usbfsName(String deviceName) {
        // Called by reflection because getUSBFSName is private.
        return ReflectionHelpers.callInstanceMethod(operate, "getUSBFSName", ClassParameter.from(String.class, deviceName));
    }
}
