/*
 * Hosts the browser and hands nearly every lifecycle, input and result callback to one
 * BrowserPresenter, which owns tabs, downloads and ad blocking. Key and touch events reach the
 * presenter first and fall back to the platform only when it returns false. Download events from
 * EventBus arrive on the main thread between the register call in onCreate and the unregister call
 * in onDestroy. The application holds a reference to the live instance, and this screen clears it
 * only while it still points here.
 */
package com.cy.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cy.browser.core.controller.BrowserPresenter;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.event.ItemEvent;
import com.cy.browser.event.NotifyEvent;
import com.cy.browser.home.HomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The browser screen. The presenter is made first (tab list, messenger, download service), then
 * the screen's UI, which puts its layout into the content view; then the tabs are built from the
 * launch intent. Every activity callback goes to the presenter.
 */
public class BrowserActivity extends AppCompatActivity implements HomeFragment.UrlLoadListener {
    private BrowserPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published on the application so other code can reach the live browser screen; onDestroy
        // clears it only if no newer instance has replaced it.
        BrowserApplication.getInstance().browserActivity = this;
        presenter = new BrowserPresenter(this);
        presenter.setController(new PhoneBrowserUi(this, presenter));
        presenter.handleIntent(getIntent());
        // A restart (exitForRestart sets 1) skips restoring once; later starts restore the saved tabs.
        com.cy.browser.utils.ConfigPrefs.setTestNum(this, 0);
        presenter.onCreate();
        // Ad blocking: the library and the rules are fetched when missing (rules also when older
        // than 4 h); the 5002 broadcast then starts the engine. Then the cold-start ad.
        presenter.downloadAdblockLibrary(getApplicationContext());
        presenter.updateAdblockRules(getApplicationContext());
        com.cy.browser.ads.AdController.getInstance().loadAds(this, 1);
        // Registered last, so the subscribers below can only run once the presenter and its UI
        // exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        presenter.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        // Tabs are saved on every pause rather than only in onDestroy, because the platform does
        // not guarantee onDestroy runs after a pause.
        presenter.saveTabs();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches the presenter while it is being torn down.
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
        if (BrowserApplication.getInstance().browserActivity == this) {
            BrowserApplication.getInstance().browserActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first started the activity.
        setIntent(intent);
        presenter.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter sees the key first; only when it returns false does the platform handle
        // it, e.g. back closing the activity.
        return presenter.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true result from the presenter consumes the touch, so the views never receive it.
        return presenter.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void loadUrl(int from, String url) {
        // The from argument is not used; the URL goes to the presenter with a null tab.
        presenter.navigateTab(null, url);
    }

    /**
     * Video download requests from the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemEvent(ItemEvent event) {
        // Delivered on the main thread, so the presenter can update views directly.
        presenter.handleDownloadEvent(event);
    }

    /**
     * A saved file: the downloads badge is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        presenter.refreshDownloadBadge();
    }
}
