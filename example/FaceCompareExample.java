/*
 * Runs a whole Facecompare session under Robolectric and prints every result without asserting
 * anything. It plugs a test camera and initialises with the engine the camera serial selects, then
 * reads the serial back. It then selects JOYU, initialises again, compares two generated pictures
 * both as bitmaps and as extracted features, and finally releases the engine and camera.
 */
import android.content.Context;
import android.graphics.Bitmap;

import com.Ralbebex.onFacecompareAutnResult;
import com.common.Facecompare;
import com.peltanex.TestCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: the library used as an app uses it, on Robolectric with the stand-ins of stubs/.
 * Run: mvn -B test -Dtest=FaceCompareExample [-Dserial=HTJY0001]
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCompareExample {

    @Test
    public void run() {
        // The host's part: a USB camera (class 239/2, vendor 11030, product 0xbcd5) is plugged in.
        TestCamera.plug(System.getProperty("serial", "HTAS0001"), true);
        Context context = RuntimeEnvironment.getApplication();
        Facecompare facecompare = Facecompare.getInstance();
        onFacecompareAutnResult listener = (isOk, info) -> System.out.println("faceInit: " + isOk + ", " + info);

        facecompare.faceInit(context, listener);
        System.out.println("getSerialType: " + facecompare.getSerialType());
        facecompare.getSerial(serial -> System.out.println("getSerial: " + serial));

        System.out.println("setFaceType(JOYU_FACE): " + facecompare.setFaceType(Facecompare.JOYU_FACE));
        // Selecting an engine does not start it; this second faceInit does, and before any init
        // getFaceFeature gives null.
        facecompare.faceInit(context, listener);
        Bitmap first = TestCamera.picture(1);
        Bitmap second = TestCamera.picture(9);
        byte[] firstFeature = facecompare.getFaceFeature(first);
        byte[] secondFeature = facecompare.getFaceFeature(second);
        System.out.println("getFaceFeature: " + firstFeature.length + " and " + secondFeature.length + " bytes");
        // The tests expect pictures 1 and 9 to score strictly between 0 and 100, and the bitmap
        // and feature forms to give the same score.
        System.out.println("faceVerify(bitmaps): " + facecompare.faceVerify(first, second));
        System.out.println("faceVerify(features): " + facecompare.faceVerify(firstFeature, secondFeature));
        // Afterwards the camera's connection is closed and getFaceFeature returns null again.
        facecompare.releaseFace();
        System.out.println("releaseFace: done");
    }
}
