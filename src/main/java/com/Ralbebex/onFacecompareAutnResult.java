/*
 * Callback reporting an outcome as a success flag plus an info string.
 */
package com.Ralbebex;

public interface onFacecompareAutnResult {
    void onResult(boolean isOk, String info);
}
