/*
 * Callback that hands a single serial string back to its registrant.
 */
package com.Ralbebex;

public interface onFaceSerialCallback {
    void onSerial(String serial);
}
