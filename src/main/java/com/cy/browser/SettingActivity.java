/*
 * Each control writes its preference the moment it changes; fontChanged and homeChanged only
 * record what happened so that finish can pick a result code. Font size maps between radio ids and
 * percentages through two parallel arrays. The search engine, default browser and feedback rows
 * each open their own screen.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.cy.browser.utils.ConfigPrefs;
import com.tormetra.publiccode.util.AppPrefs;

/**
 * Settings: page font size, what the start page shows, tab restore, a page's video in a floating
 * window, and the ways to the search
 * engine, default browser and feedback screens ("recentlyurl" goes on to feedback). Result to
 * request 88: 99999 when the start page changed (font size too), 89 when only the font size did.
 */
public class SettingActivity extends RootActivity {

    /**
     * Parallel to FONT_IDS: index i pairs a percentage with its radio button, so both arrays must
     * keep the same length and order.
     */
    private static final int[] FONT_SIZES = {75, 100, 125, 150};
    private static final int[] FONT_IDS = {R.id.setting_font_small, R.id.setting_font_normal,
            R.id.setting_font_large, R.id.setting_font_huge};
    private boolean fontChanged;
    private boolean homeChanged;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("设置");

        RadioGroup fontGroup = findViewById(R.id.setting_font_group);
        int fontSize = ConfigPrefs.getFontSize(this);
        // A stored size missing from the table, e.g. 110, leaves every button unchecked.
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i] == fontSize) {
                // The listener is attached only after this, so restoring the saved choice does not
                // mark the font as changed.
                fontGroup.check(FONT_IDS[i]);
            }
        }
        // Finds the index of the checked id and stores the size at that same index, e.g. the large
        // button stores 125.
        fontGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < FONT_IDS.length; i++) {
                if (FONT_IDS[i] == checkedId) {
                    ConfigPrefs.setFontSize(this, FONT_SIZES[i]);
                    fontChanged = true;
                }
            }
        });

        CompoundButton news = findViewById(R.id.setting_show_news);
        news.setChecked(ConfigPrefs.getShowNewsBo(this));
        // Both start-page toggles set homeChanged, which takes precedence over a font change in
        // finish.
        news.setOnCheckedChangeListener((b, checked) -> {
            ConfigPrefs.setShowNewsBo(this, checked);
            homeChanged = true;
        });
        CompoundButton games = findViewById(R.id.setting_show_game);
        games.setChecked(ConfigPrefs.getShowGameBo(this));
        games.setOnCheckedChangeListener((b, checked) -> {
            ConfigPrefs.setShowGameBo(this, checked);
            homeChanged = true;
        });
        CompoundButton restore = findViewById(R.id.setting_restore_tabs);
        restore.setChecked(ConfigPrefs.getRestoreWebView(this));
        // Tab restore, exit dialog and floating video are stored but raise no flag, so they
        // produce no result code.
        restore.setOnCheckedChangeListener((b, checked) -> ConfigPrefs.setRestoreWebView(this, checked));
        CompoundButton exitDialog = findViewById(R.id.setting_exit_dialog);
        exitDialog.setChecked(ConfigPrefs.isExitDialogEnabled(this));
        exitDialog.setOnCheckedChangeListener((b, checked) -> ConfigPrefs.setExitDialogEnabled(this, checked));
        CompoundButton videoFloat = findViewById(R.id.setting_video_float);
        videoFloat.setChecked(AppPrefs.getOpenVideoKeepSuspends(this));
        videoFloat.setOnCheckedChangeListener((b, checked) -> AppPrefs.setOpenVideoKeepSuspends(this, checked));

        findViewById(R.id.setting_search_engine).setOnClickListener(v ->
                startActivity(new Intent(this, ChangeSearchEngineActivity.class)));
        findViewById(R.id.setting_default_browser).setOnClickListener(v ->
                startActivity(new Intent(this, SetDefaultActivity.class)));
        findViewById(R.id.setting_feedback).setOnClickListener(v -> {
            Intent intent = new Intent(this, FeedBackActivity.class);
            intent.putExtra("recentlyurl", getIntent().getStringExtra("recentlyurl"));
            startActivity(intent);
        });
    }

    @Override
    public void finish() {
        if (homeChanged) {
            // Checked before fontChanged, so when both changed only 99999 is sent.
            setResult(99999);
        } else if (fontChanged) {
            setResult(89);
        }
        // With neither flag set no result is set here, and the caller receives RESULT_CANCELED.
        super.finish();
    }
}
