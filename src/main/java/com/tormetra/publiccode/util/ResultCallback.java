/*
 * Callback interface that hands a single String result back to its caller.
 */
package com.tormetra.publiccode.util;

public interface ResultCallback {
    void onResult(String result);
}
