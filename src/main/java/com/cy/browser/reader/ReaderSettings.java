/*
 * Holds one in-memory copy of the reader settings, loaded from preferences on the first
 * getInstance. Every setter writes all six values back through save, so reads cost nothing and
 * writes are asynchronous. Setters store values as given, with no range checks. getBackgroundColor
 * clamps background to 1..4 before it picks from the day or night table by
 * BrowserApplication.nightMode.
 */
package com.cy.browser.reader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.cy.browser.BrowserApplication;

/**
 * The reader's settings, kept in the "reader_settings" preferences: font size (sp), line and
 * paragraph spacing, page background (1..4, with a day and a night colour each), page-turn mode
 * (0..4) and read-aloud speed (10 = normal rate).
 */
public class ReaderSettings {
    /**
     * Index 0 is background 1. Both tables need four entries to match the clamp in
     * getBackgroundColor.
     */
    private static final int[] DAY_COLORS = {0xFFF2EBD9, 0xFFD9EAD3, 0xFFD6E4F0, 0xFFF3D9DF};
    private static final int[] NIGHT_COLORS = {0xFF2B2822, 0xFF222A1F, 0xFF1F252B, 0xFF2A2023};
    /**
     * Created lazily; BrowserApplication.appContext must be set before the first getInstance.
     */
    private static ReaderSettings instance;

    private final SharedPreferences prefs;
    private int fontSize;
    private float lineSpacing;
    private float paragraphSpacing;
    private int background;
    private int pageMode;
    private int speed;

    private ReaderSettings() {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = BrowserApplication.appContext.getSharedPreferences("reader_settings", 0);
        // Values are read only once, so later writes to these preferences by other code are not
        // seen by this instance.
        fontSize = prefs.getInt("font_size", 20);
        lineSpacing = prefs.getFloat("line_spacing", 1.2f);
        paragraphSpacing = prefs.getFloat("paragraph_spacing", 2.0f);
        background = prefs.getInt("background", 1);
        pageMode = prefs.getInt("page_mode", 0);
        speed = prefs.getInt("speed", 10);
    }

    public static synchronized ReaderSettings getInstance() {
        if (instance == null) {
            instance = new ReaderSettings();
        }
        return instance;
    }

    public void save() {
        // All six keys are written each time, not only the changed one; apply updates memory at
        // once and the disk in the background.
        prefs.edit().putInt("font_size", fontSize).putFloat("line_spacing", lineSpacing)
                .putFloat("paragraph_spacing", paragraphSpacing).putInt("background", background)
                .putInt("page_mode", pageMode).putInt("speed", speed).apply();
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        save();
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        save();
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    public void setParagraphSpacing(float paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
        save();
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
        save();
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
        save();
    }

    public int getSpeedValue() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        save();
    }

    /** The page colour of the current background, by day or night. */
    public int getBackgroundColor() {
        // Clamp examples: background 0 gives index 0, 7 gives index 3, and 2 gives index 1.
        int index = Math.max(1, Math.min(4, background)) - 1;
        // nightMode is read on each call, so the colour follows a mode change without reloading.
        return BrowserApplication.nightMode ? NIGHT_COLORS[index] : DAY_COLORS[index];
    }

    public Drawable getBackgroundDrawable(Activity activity) {
        // Each call makes a new ColorDrawable of the current colour, so it matches the day or
        // night mode at that moment.
        return new ColorDrawable(getBackgroundColor());
    }

    /** The text colour that reads on the page colour. */
    public int getTextColor() {
        // One fixed text grey per mode, the same for all four backgrounds.
        return BrowserApplication.nightMode ? 0xFFB4B4B4 : 0xFF333333;
    }
}
