/*
 * Robolectric shadow of FaceEngine's native calls: every licence call fails and stores its code in
 * a static last error, which the @Resetter clears between tests.
 */
package com.am.fras;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native library fras3-jni and the licence server behind it, which refuses every
 * request: no licence is ever granted, so no engine is ever loaded.
 */
@Implements(FaceEngine.class)
public class ShadowFaceEngine {
    private static int lastError = LicenseError.AM_E_SUCCESS;

    @Resetter
    public static void reset() {
        lastError = LicenseError.AM_E_SUCCESS;
    }

    @Implementation
    protected static void initAuthenEnv(int level, int servicetype, int screenwidth, int screenheight,
            int facecount, String machineId) {
    }

    @Implementation
    protected static int requestLicense(String user, String password, String path) {
        return lastError = LicenseError.AM_E_LICENSE_USER_NOT_FOUND;
    }

    @Implementation
    protected static boolean verifyLicense(String path) {
        lastError = LicenseError.AM_E_LICENSE_NOT_FOUND;
        return false;
    }

    @Implementation
    protected static long getLimitTime() {
        return 0;
    }

    @Implementation
    protected static int getLastError() {
        return lastError;
    }

    /** No live model loads; the engine answers 1 for one that does. */
    @Implementation
    protected static int frasInitLivecolor(byte[] src) {
        return 0;
    }

    @Implementation
    protected static int frasInitLivered(byte[] src) {
        return 0;
    }

    @Implementation
    protected static int faceCompare(byte[] feature1, byte[] feature2) {
        return lastError = LicenseError.AM_E_INVALID_HANDLE;
    }
}
