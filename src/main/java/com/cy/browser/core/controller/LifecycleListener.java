/*
 * Lists the Activity callbacks and input events a component can receive from its host activity. It
 * adds hooks for intents, running scripts, download events and settings changes.
 */
package com.cy.browser.core.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.cy.browser.event.ItemEvent;

// 生命周期监听器接口
public interface LifecycleListener {

    void onDestroy();

    void onResume();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onPause();

    /**
     * As with Activity.onKeyDown and dispatchTouchEvent, the boolean result reports whether the
     * event was consumed.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onCreate();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onNewIntent(Intent intent);

    boolean dispatchTouchEvent(MotionEvent event);

    void handleIntent(Intent intent);

    void runScript(int what, String script);

    void onPostResume();


    void onConfigChanged(Configuration newConfig);

    void handleDownloadEvent(ItemEvent itemEvent);

    void onSettingsChanged();
}
