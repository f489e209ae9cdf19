package com.peltanex;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CameraFlashOperateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CameraFlashOperate operate;

    @Before
    public void freshInstance() {
        ReflectionHelpers.setStaticField(CameraFlashOperate.class, "instance", null);
        operate = CameraFlashOperate.getInstance(context);
    }

    @Test
    public void controlBlockTakesBusAndAddressFromTheName() {
        UsbControlBlock block = new UsbControlBlock(operate, TestCamera.plug("HTAS0001", true));
        assertEquals(1, block.getBusNumber());
        assertEquals(2, block.getDeviceAddress());
    }

    @Test
    public void usbfsNameDropsBusAndAddressOrFallsBack() {
        assertEquals("/dev/bus/usb", usbfsName(TestCamera.NAME));
        assertEquals("/mnt/usbfs", usbfsName("/mnt/usbfs/003/004"));
        assertEquals("/dev/bus/usb", usbfsName("003/004"));
        assertEquals("/dev/bus/usb", usbfsName(""));
    }

    private String usbfsName(String deviceName) {
        return ReflectionHelpers.callInstanceMethod(operate, "getUSBFSName", ClassParameter.from(String.class, deviceName));
    }
}
