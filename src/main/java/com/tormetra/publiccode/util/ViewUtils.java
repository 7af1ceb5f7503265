/*
 * Holds one empty hook that list code calls after setting a row's text; a call has no effect.
 */
package com.tormetra.publiccode.util;

public class ViewUtils {

    /** Run after a list row's text was set; nothing more needs to happen then. */
    public static void onTextUpdated() {
    }
}
