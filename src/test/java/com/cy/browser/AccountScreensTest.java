/*
 * One Robolectric test drives the browser through the Host helper. It loads a page, then opens
 * each screen the way a user would and checks what that screen shows or receives. host.current is
 * pointed back at the browser before each menu action that follows another screen.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** J23: user centre, feedback, ad report and default-browser screens, from their callers. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @After
    public void tearDown() {
        // Runs after the test whether it passed or failed.
        Host.resetGlide();
    }

    @Test
    public void screensOpenFromTheirCallers() throws Exception {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        ActivityController<?> system = host.controller;
        host.type("http://127.0.0.1:9/a.html");
        Host.pageLoaded(Host.currentTab(browser), "Page A");

        host.menu(R.id.tv_menu_user_login);
        Activity centre = host.startNext();
        assertEquals("未登录", ((TextView) centre.findViewById(R.id.user_centre_name)).getText().toString());
        host.click(centre.findViewById(R.id.user_centre_login));
        assertEquals("登录服务暂不可用", ShadowToast.getTextOfLatestToast());
        host.click(centre.findViewById(R.id.backLay));
        // Leaving the user centre must set result code 1070, which is then delivered back to the
        // browser.
        assertEquals(1070, shadowOf(centre).getResultCode());
        Host.deliverResult(browser, centre);

        host.current = browser;
        host.menu(R.id.ll_menu_more, R.id.ll_menu_feedback);
        Activity feedback = host.startNext();
        String page = shadowOf((WebView) feedback.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The feedback page must get the current page URL, encoded, as the recentlyurl query
        // value.
        assertTrue(page, page.endsWith("?recentlyurl=http%3A%2F%2F127.0.0.1%3A9%2Fa.html"));

        // the menu's report icon asks the page, which answers through the app's "toApp" object
        host.current = browser;
        host.menu(R.id.iv_menu_auto_translate);
        WebView web = Host.currentTab(browser).getWebView();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("toApp.uploadAdInfo("));
        Object toApp = shadowOf(web).getJavascriptInterface("toApp");
        // The JavaScript interface is called by reflection, as the page would call it, with the
        // current URL as the last argument. The report screen must then load that URL.
        Method upload = toApp.getClass().getMethod("uploadAdInfo", int.class, int.class, String.class, String.class);
        upload.setAccessible(true);
        upload.invoke(toApp, 0, 0, "ua", "http://127.0.0.1:9/a.html");
        Activity report = host.startNext();
        assertEquals("http://127.0.0.1:9/a.html", shadowOf((WebView) report.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Delivering a new intent whose defaulturl is "1" must make the browser open
        // SetDefaultActivity, passing "1" on as its from extra. That screen must also show some
        // state text.
        system.newIntent(new Intent(browser, BrowserActivity.class).putExtra("defaulturl", "1"));
        Host.idle();
        host.current = browser;
        Activity setDefault = host.startNext();
        assertEquals(SetDefaultActivity.class, setDefault.getClass());
        assertEquals("1", setDefault.getIntent().getStringExtra("from"));
        assertTrue(((TextView) setDefault.findViewById(R.id.set_default_state)).getText().length() > 0);
    }
}
