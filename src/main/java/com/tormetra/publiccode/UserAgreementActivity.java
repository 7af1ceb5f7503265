/*
 * Shows the agreement screen and reports the user's choice to the activity that started it through
 * the result code.
 */
package com.tormetra.publiccode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.tormetra.publiccode.util.AdConfigPrefs;

/**
 * The user agreement and privacy notice. Agreeing records consent and starts the SDKs
 * (BrowserApplication.initAnalytics), result RESULT_OK; refusing or back starts nothing,
 * result RESULT_CANCELED.
 */
public class UserAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Consent is stored before the SDKs start, and the result is set before finish, so the
        // caller's result callback sees RESULT_OK.
        findViewById(R.id.agreement_agree).setOnClickListener(v -> {
            AdConfigPrefs.setAgreementAccepted(this, true);
            ((BrowserApplication) getApplication()).initAnalytics();
            setResult(RESULT_OK);
            finish();
        });
        // Back is not handled here; the default back closes the screen with the default result,
        // RESULT_CANCELED, so consent stays unrecorded either way.
        findViewById(R.id.agreement_refuse).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
