/*
 * Base for the app's titled screens: a subclass supplies a layout id and may call initTitleBar
 * once super.onCreate has set the content view.
 */
package com.cy.browser;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the theme follows night mode and the content view is getLayoutId().
 */
public abstract class RootActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView, or the views are inflated
        // with the default theme; the night flag is read only when a screen is created.
        if (BrowserApplication.nightMode) {
            setTheme(R.style.AppTheme_Night_MobileSafe);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /** Shows the title in the title bar (title_bar.xml); its back button closes the screen. */
    protected void initTitleBar(CharSequence title) {
        ((TextView) findViewById(R.id.title_title_tv)).setText(title);
        findViewById(R.id.backLay).setOnClickListener(v -> finish());
    }
}
