/*
 * Detection output: box edges plus roll, yaw and pitch values.
 */
package com.evlevan.sdk;

public class Face {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float roll;
    public float yaw;
    public float pitch;
}
