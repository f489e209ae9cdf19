/*
 * Tests Facecompare through its public calls, with shadowed native engines and flash reader and
 * cameras plugged by TestCamera. Each test resets both singletons and usually plugs a camera,
 * whose serial picks the engine when no face type is set. It then runs faceInit and idles the main
 * looper so the callback's answers are collected. Finally it checks the answer text, the serial
 * type, and what extraction and verification give for each engine.
 */
package com.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.am.fras.LicenseError;
import com.peltanex.CameraFlashOperate;
import com.peltanex.TestCamera;
import com.peltanex.UsbControlBlock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.peltanex.TestCamera.picture;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacecompareTest {
    /**
     * Each answer is isOk and info joined by a space; NO_LICENCE carries LicenseError's text for
     * AM_E_LICENSE_NOT_FOUND, and NO_AUTHORIZATION carries FaceConstant's text for -100.
     */
    private static final String NO_LICENCE = "false 未找到授权";
    private static final String NO_AUTHORIZATION = "false Authorization not found";
    private static final String NO_ENGINE = "false initialization failed";
    private static final String NO_CAMERA = "false No authorized camera available";

    private final Context context = RuntimeEnvironment.getApplication();
    private Facecompare facecompare;

    @Before
    public void freshSingletons() {
        // Both classes keep their instance in a static field, so without nulling it the chosen
        // engine and opened cameras would carry over from one test to the next.
        ReflectionHelpers.setStaticField(Facecompare.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CameraFlashOperate.class, "instance", null);
        facecompare = Facecompare.getInstance();
    }

    /**
     * Answers posted to the main looper arrive only once it is idled; collecting a list instead of
     * one value lets tests check that exactly one answer came.
     */
    private List<String> init() {
        List<String> answers = new ArrayList<>();
        facecompare.faceInit(context, (isOk, info) -> answers.add(isOk + " " + info));
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void faceInitPicksTheEngineFromTheCameraSerial() {
        TestCamera.plug("HTAS0001", true);
        assertEquals(List.of(NO_LICENCE), init());
        // With no face type set, getSetType stays 0 while the serial alone gives type 0.
        assertEquals(0, facecompare.getSerialType());
        assertEquals(0, facecompare.getSetType());
    }

    @Test
    public void serialTokensMapToEngines() {
        // Each row holds a serial, the expected getSerialType and the expected answer: JY0001
        // gives 3 and the authorization failure, an unknown serial -1 and a null serial -2,
        // neither starting an engine.
        String[][] cases = {
                {"HTJY0001", "2", NO_AUTHORIZATION},
                {"JY0001", "3", NO_AUTHORIZATION},
                {"AS0001", "1", NO_LICENCE},
                {"HTAS00XX", "-1", NO_ENGINE},
                {null, "-2", NO_ENGINE},
        };
        for (String[] c : cases) {
            // @Before runs once per test method, so each row resets the singletons itself.
            freshSingletons();
            // Plugging again under the same device name replaces the previous camera, so each row
            // sees only its own serial.
            TestCamera.plug(c[0], true);
            assertEquals(c[0], List.of(c[2]), init());
            assertEquals(c[0], Integer.parseInt(c[1]), facecompare.getSerialType());
        }
    }

    @Test
    public void withoutACameraNoEngineStarts() {
        assertEquals(List.of(NO_ENGINE), init());
        // With no camera at all the type is -1, the same as for an unrecognised serial.
        assertEquals(-1, facecompare.getSerialType());
        List<String> serials = new ArrayList<>();
        facecompare.getSerial(serials::add);
        assertEquals("No camera", serials.get(0));
    }

    @Test
    public void faceModesAnswerWithoutAnAuthorizedCamera() {
        // An explicitly chosen ZKAS or SAD engine needs an authorized camera: first none is
        // plugged, then one whose vendor is 0x1234 rather than TestCamera's default, and both are
        // refused.
        facecompare.setFaceType(Facecompare.ZKAS_FACE);
        assertEquals(List.of(NO_CAMERA), init());
        TestCamera.plug("HTJY0001", 0x1234, true);
        facecompare.setFaceType(Facecompare.SAD_FACE);
        assertEquals(List.of(NO_CAMERA), init());
    }

    @Test
    public void getSerialReadsTheCamera() {
        TestCamera.plug("HTJY0001", true);
        facecompare.setFaceType(Facecompare.JOYU_FACE);
        init();
        List<String> serials = new ArrayList<>();
        // The serial is read through CameraFlashOperate, whose shadow returns the plugged device's
        // USB serial number, and it arrives exactly once.
        facecompare.getSerial(serials::add);
        assertEquals(List.of("HTJY0001"), serials);
    }

    @Test
    public void setFaceTypeTakesOnlyKnownEngines() {
        // Before any faceInit no engine runs: extraction gives null and verification 0.
        assertNull(facecompare.getFaceFeature(picture(1)));
        assertEquals(0, facecompare.faceVerify(picture(1), picture(1)));
        // setFaceType answers 0 for an accepted engine and -1 otherwise, whether the value is a
        // defined constant such as YITU_FACE or an arbitrary 7.
        assertEquals(0, facecompare.setFaceType(Facecompare.JOYU_FACE));
        assertEquals(-1, facecompare.setFaceType(Facecompare.YITU_FACE));
        assertEquals(-1, facecompare.setFaceType(7));
        // JOYU starts with no camera plugged, and getSetType then reports 1.
        assertEquals(List.of("true The face engine is initialized successfully"), init());
        assertEquals(1, facecompare.getSetType());
    }

    @Test
    public void joyuEngineExtractsAndComparesFeatures() {
        facecompare.setFaceType(Facecompare.JOYU_FACE);
        init();
        byte[] feature = facecompare.getFaceFeature(picture(1));
        assertNotNull(feature);
        // The JOYU shadow's feature is a grey thumbnail, so the same picture scores 100, while
        // pictures 1 and 9 differ and must score in between; the bitmap comparison must match the
        // feature comparison exactly.
        assertEquals(100, facecompare.faceVerify(feature, facecompare.getFaceFeature(picture(1))));
        int other = facecompare.faceVerify(feature, facecompare.getFaceFeature(picture(9)));
        assertTrue(String.valueOf(other), other > 0 && other < 100);
        assertEquals(100, facecompare.faceVerify(picture(1), picture(1)));
        assertEquals(other, facecompare.faceVerify(picture(1), picture(9)));
    }

    @Test
    public void joyuEngineRefusesWhatHoldsNoFace() {
        facecompare.setFaceType(Facecompare.JOYU_FACE);
        init();
        Bitmap blank = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // A bitmap of one colour holds no face, and a null bitmap is answered with null rather
        // than an exception.
        assertNull(facecompare.getFaceFeature(blank));
        assertNull(facecompare.getFaceFeature(null));
        // A failed first image gives -1 and a null second image -2, so the code tells which side
        // failed; a null first feature also gives -1.
        assertEquals(-1, facecompare.faceVerify(blank, picture(1)));
        assertEquals(-1, facecompare.faceVerify(null, picture(1)));
        assertEquals(-2, facecompare.faceVerify(picture(1), null));
        assertEquals(-1, facecompare.faceVerify(null, new byte[64]));
    }

    @Test
    public void zkasEngineStopsAtTheLicence() {
        TestCamera.plug("HTAS0001", true);
        facecompare.setFaceType(Facecompare.ZKAS_FACE);
        assertEquals(List.of(NO_LICENCE), init());
        assertNull(facecompare.getFaceFeature(picture(1)));
        assertNull(facecompare.getFaceFeature(null));
        // Without a licence, bitmaps score -1, but two feature arrays still reach the shadowed
        // faceCompare, whose AM_E_INVALID_HANDLE is passed back unchanged.
        assertEquals(-1, facecompare.faceVerify(picture(1), picture(1)));
        assertEquals(LicenseError.AM_E_INVALID_HANDLE, facecompare.faceVerify(new byte[8], new byte[8]));
        // A null second feature gives -1 here, unlike the -2 of a null second bitmap.
        assertEquals(-1, facecompare.faceVerify(new byte[8], null));
    }

    /** A camera that can't be opened: removed, or its access denied. */
    @Implements(UsbManager.class)
    public static class LockedUsbManager extends ShadowUsbManager {
        /**
         * Every openDevice fails, while device listing and permissions still come from
         * ShadowUsbManager.
         */
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return null;
        }
    }

    @Test
    @Config(shadows = LockedUsbManager.class)
    public void zkasEngineAnswersForACameraItCannotOpen() {
        TestCamera.plug("HTAS0001", true);
        facecompare.setFaceType(Facecompare.ZKAS_FACE);
        List<String> answers = init();
        // Only one answer and its false prefix are checked, so the test demands that the failure
        // is reported once instead of lost or thrown, whatever its text.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("false "));
    }

    @Test
    public void sadEngineStopsAtTheAuthorization() {
        TestCamera.plug("HTJY0001", true);
        facecompare.setFaceType(Facecompare.SAD_FACE);
        assertEquals(List.of(NO_AUTHORIZATION), init());
        assertNull(facecompare.getFaceFeature(picture(1)));
        // SAD's feature comparison gives the shadow's 0 even though the engine never started,
        // while a null feature still gives -1.
        assertEquals(0, facecompare.faceVerify(new byte[8], new byte[8]));
        assertEquals(-1, facecompare.faceVerify(null, new byte[8]));
    }

    @Test
    public void releaseFaceReleasesEngineAndCamera() {
        TestCamera.plug("HTJY0001", true);
        facecompare.setFaceType(Facecompare.JOYU_FACE);
        init();
        // getSerial is called so that a control block for the camera exists to inspect afterwards.
        facecompare.getSerial(serial -> { });
        UsbControlBlock camera = CameraFlashOperate.getInstance(context).controlBlocks.values().iterator().next();
        facecompare.releaseFace();
        assertNull(facecompare.getFaceFeature(picture(1)));
        // A null connection field shows releaseFace closed the camera as well as stopping the
        // engine.
        assertNull(ReflectionHelpers.getField(camera, "connection"));
    }
}
