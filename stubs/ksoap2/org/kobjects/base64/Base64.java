/*
 * Stand-in for kobjects' Base64, which came with ksoap2-android: plain Base64 of the given bytes.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
