/*
 * Loads a page in a started browser, long-presses an image on it and picks select from the image
 * menu, checking that the ad-block panel opens; clicking its block button must show the toast,
 * take the panel view out of the layout and clear the panel flag.
 */
package com.cy.browser.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.Host;
import com.cy.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15: marking an element of the page as an ad and hiding it. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockdBottomTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void pickedAdIsHiddenAndSelectModeEnds() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        host.type("http://127.0.0.1:9/a.html");
        Host.pageLoaded(Host.currentTab(browser), "Page A");
        WebView web = Host.currentTab(browser).getWebView();

        Host.longPress(web, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:9/ad.png");
        // The latest popup window of the application is the image menu opened by the long press.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        host.click(menu.findViewById(R.id.image_menu_select));
        assertTrue(BrowserApplication.adBlockPanelShown);
        View block = browser.findViewById(R.id.adblock_block);
        assertTrue(block.isShown());

        host.click(block);
        assertEquals("已屏蔽所选内容", ShadowToast.getTextOfLatestToast());
        // Null means the panel view was removed from the layout, not just hidden.
        assertNull(browser.findViewById(R.id.adblock_block));
        assertFalse(BrowserApplication.adBlockPanelShown);
    }
}
