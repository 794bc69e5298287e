// Stand-in for Parse's repackaged commons-codec Base64: standard alphabet, padded, no line breaks
// (handed on to java.util.Base64).
package com.parse.codec.binary;

public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
