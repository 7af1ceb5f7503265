/*
 * Displays the text from extra "qrcode_result" with two actions: copy it to the clipboard and
 * confirm with a toast, or hand it to BrowserActivity under "zxing_result" and close. Both actions
 * use the same text, read once in onCreate.
 */
package com.cy.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a scanned code that is no URL (extra "qrcode_result"): copy it, or search it in the
 * browser (extra "zxing_result" to BrowserActivity).
 */
public class ZxingResultActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_zxing_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("扫描结果");
        String text = getIntent().getStringExtra("qrcode_result");
        ((TextView) findViewById(R.id.zxing_result_text)).setText(text);
        findViewById(R.id.zxing_result_copy).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The label "qrcode" only names the clip; the copied content is the scanned text
            // itself.
            cm.setPrimaryClip(ClipData.newPlainText("qrcode", text));
            Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.zxing_result_search).setOnClickListener(v -> {
            Intent intent = new Intent(this, BrowserActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing BrowserActivity in this task forward
            // and closes the activities above it. The text then reaches that instance through
            // onNewIntent instead of starting a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("zxing_result", text);
            startActivity(intent);
            finish();
        });
    }
}
