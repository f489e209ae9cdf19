/*
 * Holds integer identifiers for face engine kinds and a lookup that turns a numeric result code
 * into English text for display or logging. The codes are grouped: zero is success, -1 to -4 are
 * general errors, the -100 range covers authorization errors and the -200 range covers model
 * loading errors.
 */
package com.common;

public class FaceConstant {

    /**
     * -1 marks that no engine is chosen, the same unset value Facecompare keeps in mFaceType.
     */
    public static final int NOTHING = -1;
    public static final int AUTHEN_FACE = 1;
    public static final int SAD_FACE = 2;
    public static final int JOYU_FACE = 3;


    /**
     * Unknown codes, including any positive code other than zero, fall to "Other errors", so every
     * input gets a non-empty string.
     */
    public static String getErrorString(int error) {
        String errString = "";
        switch (error) {
            case 0:
                errString = "success";
                break;
            case -1:
                errString = "failure";
                break;
            case -2:
                errString = "Invalid ability";
                break;
            case -3:
                errString = "Invalid parameter";
                break;
            case -4:
                errString = "Uninitialized";
                break;
            case -100:
                errString = "Authorization not found";
                break;
            case -101:
                errString = "Could not create authorization";
                break;
            case -102:
                errString = "Unable to open authorization";
                break;
            case -103:
                errString = "Unable to read authorization";
                break;
            case -104:
                errString = "Unable to write authorization";
                break;
            case -105:
                errString = "Authorization damage";
                break;
            case -106:
                errString = "Authorization has expired";
                break;
            case -107:
                errString = "Authorized access time is abnormal";
                break;
            case -108:
                errString = "Illegal machine";
                break;
            case -200:
                errString = "Cannot open model";
                break;
            case -201:
                errString = "Unable to load model";
                break;
            default:
                errString = "Other errors";
                break;
        }
        return errString;
    }

}
