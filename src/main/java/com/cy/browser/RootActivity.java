package com.cy.browser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the theme follows night mode and the content view is getLayoutId().
 */
public abstract class RootActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BrowserApplication.nightMode) {
            setTheme(R.style.AppTheme_Night_MobileSafe);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
