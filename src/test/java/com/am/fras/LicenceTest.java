/*
 * Checks the am.fras licence path under a shadowed native library that grants no licence. Error
 * codes map to texts, and requestLicense and verifyLicense fail and record their code for
 * getLastError. Both engine initialisers then answer false, and removeLicense deletes the licence
 * file.
 */
package com.am.fras;

import android.content.Context;

import com.common.FaceConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void errorCodesHaveTexts() {
        assertEquals("success", FaceConstant.getErrorString(0));
        assertEquals("Authorization not found", FaceConstant.getErrorString(-100));
        assertEquals("Other errors", FaceConstant.getErrorString(-202));
        assertEquals("未找到授权", LicenseError.ErrnoStr(LicenseError.AM_E_LICENSE_NOT_FOUND));
        assertEquals("未知错误", LicenseError.ErrnoStr(LicenseError.AM_E_LICENSE_TIME_ABNORMAL));
        // FaceEngine.ErrnoStr also covers LicenseError codes, not only the licence calls' own
        // results.
        assertEquals("无效的句柄", FaceEngine.ErrnoStr(LicenseError.AM_E_INVALID_HANDLE));
    }

    @Test
    public void licenceServerRefusesAndEngineStopsAtTheCheck() {
        String path = new File(context.getFilesDir(), "license.dat").getPath();
        assertEquals(LicenseError.AM_E_LICENSE_USER_NOT_FOUND, FaceEngine.requestLicense(context, path, "user", "password"));
        assertEquals(LicenseError.AM_E_LICENSE_USER_NOT_FOUND, FaceEngine.getLastError());
        // Each call overwrites the last error, so after verifyLicense getLastError no longer shows
        // USER_NOT_FOUND but LICENSE_NOT_FOUND.
        assertFalse(FaceEngine.verifyLicense(context, path));
        assertEquals(LicenseError.AM_E_LICENSE_NOT_FOUND, FaceEngine.getLastError());
        assertFalse(FaceEngine.initEngine(context, path, 1, 2, 3));
        // An empty path fails just as a path to a licence that was never written does.
        assertFalse(FaceEngine.initEngine(context, "", 1, 2, 3));
        // Any raw resource serves here, since the shadowed live-model initialisers return 0
        // whatever bytes they are given.
        assertFalse(FaceEngine.initLiveEngine(context, android.R.raw.loaderror, android.R.raw.nodomain));
        // The shadowed getLimitTime returns 0, and the text built from that zero is expected to
        // begin with this prefix.
        assertTrue(FaceEngine.getLimitTimeStr().startsWith("期限： 19"));
    }

    @Test
    public void removeLicenseDeletesTheFile() throws IOException {
        File licence = new File(context.getFilesDir(), "license.dat");
        // createNewFile returning true proves the file did not exist before, so the check below
        // shows removeLicense deleted it.
        assertTrue(licence.createNewFile());
        FaceEngine.removeLicense(context, licence.getPath());
        assertFalse(licence.exists());
    }
}
