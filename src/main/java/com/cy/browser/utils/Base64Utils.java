/*
 * Thin wrappers over Android's Base64 with DEFAULT flags; decodeRange decodes len bytes of the
 * string's bytes, starting at offset.
 */
package com.cy.browser.utils;

import android.util.Base64;

/**
 * The plain Base64 codec.
 */
public class Base64Utils {
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static byte[] decodeRange(String s, int offset, int len) {
        return Base64.decode(s.getBytes(), offset, len, Base64.DEFAULT);
    }
}
