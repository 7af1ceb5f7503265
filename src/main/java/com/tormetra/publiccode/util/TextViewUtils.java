/*
 * Wraps TextView.setText so callers can pass a missing view or null text without checking first.
 */
package com.tormetra.publiccode.util;

import android.widget.TextView;

public class TextViewUtils {

    /** Sets the text unless the view is missing; null text shows as empty. */
    public static void setTextSafely(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }
}
