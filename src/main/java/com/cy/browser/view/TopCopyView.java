/*
 * Reads the clipboard once when the view is built and shows it beside a caption. The caption is
 * chosen by whether DataMigrationUtils accepts the text as a URL or host. Tapping the text or the
 * caption button sends one combined string to the listener. Callers can ask hasContent to decide
 * whether to show the row at all.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.R;
import com.cy.browser.utils.DataMigrationUtils;

/**
 * Row offering the clipboard text: a tap hands "访问:text" (a URL) or "搜索:text" to the listener,
 * two characters of caption, a separator, then the text.
 */
public class TopCopyView extends RelativeLayout implements View.OnClickListener {

    public interface OnButtonClickListener {
        void onButtonClick(String name);
    }

    private OnButtonClickListener listener;
    private final String clipText;
    private final String caption;

    public TopCopyView(Activity activity) {
        super(activity);
        inflate(activity, R.layout.view_top_copy, this);
        // Read once here, so a later clipboard change is not shown until a new view is made.
        clipText = DataMigrationUtils.getClipboardText(activity);
        // The caption is chosen on the untrimmed clipboard text.
        caption = DataMigrationUtils.isValidUrlOrHost(clipText) ? "访问" : "搜索";
        ((TextView) findViewById(R.id.top_copy_text)).setText(clipText);
        TextView button = findViewById(R.id.top_copy_button);
        button.setText(caption);
        button.setOnClickListener(this);
        // Both the text and the button use the same handler, so either tap sends the same string.
        findViewById(R.id.top_copy_text).setOnClickListener(this);
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(clipText);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && hasContent()) {
            // Only the outgoing text is trimmed; the shown text keeps its whitespace. " abc " is
            // sent as the caption, a colon, then "abc".
            listener.onButtonClick(caption + ":" + clipText.trim());
        }
    }
}
