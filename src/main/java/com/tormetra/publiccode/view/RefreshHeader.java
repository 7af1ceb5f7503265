/*
 * A TextView styled entirely in code with centred grey loading text. It has only a Context
 * constructor, so it takes no layout attributes.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The catalogue's pull-to-refresh header: a line of text while more chapters load.
 */
public class RefreshHeader extends TextView {

    public RefreshHeader(Context context) {
        super(context);
        // Converts 12dp to pixels. At density 3.0 that is 36, and the int cast truncates any
        // fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
        setText("正在加载更多章节…");
    }
}
