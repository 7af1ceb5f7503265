/*
 * Treats null, empty and text that trim leaves empty alike; for example, "  " counts as empty.
 */
package com.cy.browser.reader.util;

public class StringChecks {

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
