/*
 * Returns a code to its caller with result code 90 and the key "result". A non-empty "code" extra
 * is sent back at once and no form is shown. Otherwise the text typed in the field is sent when
 * the OK button is tapped. Both paths end in returnCode, which also finishes the activity.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * The QR scanner. The camera is a device, so this stands in for it: the code comes as extra
 * "code" or is typed in. It answers request 0 with result 90 and the code under "result".
 */
public class ZxingCaptureActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_zxing_capture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        if (!TextUtils.isEmpty(code)) {
            returnCode(code);
            // Returning here skips the title bar and the form, since returnCode has already
            // finished the activity.
            return;
        }
        initTitleBar("扫一扫");
        EditText input = findViewById(R.id.zxing_code_input);
        // The typed text is trimmed but not checked, so an empty code can be returned.
        findViewById(R.id.zxing_code_ok).setOnClickListener(v -> returnCode(input.getText().toString().trim()));
    }

    private void returnCode(String code) {
        Intent data = new Intent();
        data.putExtra("result", code);
        setResult(90, data);
        finish();
    }
}
