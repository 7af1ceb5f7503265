/*
 * Checks that the search engine chosen in two places, the settings' engine screen and the
 * presenter's engine dialog, is the one the next typed search loads. The expected URLs come from
 * ConfigPrefs' getters, so the test follows whatever URLs the config holds.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cy.browser.core.controller.Tab;
import com.cy.browser.settings.ConfigPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeSearchEngineActivityTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /** J6: the engine picked on the settings' engine screen, then in the engine dialog, is the one searches use. */
    @Test
    public void pickedEngineIsTheOneSearchesUse() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        Tab tab = Host.currentTab(browser);
        ConfigPrefs engines = ConfigPrefs.getInstance();
        host.menu(R.id.ll_menu_setting);
        Activity settings = host.startNext();
        host.click(settings.findViewById(R.id.setting_search_engine));
        Activity screen = host.startNext();
        // Host.click returns the host, so the engine card and the back button are pressed in one
        // chain on the same screen.
        host.click(screen.findViewById(R.id.otherEngineCard)).click(screen.findViewById(R.id.backLay));
        // The engine and settings screens are not resumed by the browser here; host.current is set
        // back so typing goes to the browser.
        host.current = browser;
        host.type("hello");
        assertEquals(engines.getSougouSearchUrl(browser) + "hello", shadowOf(tab.getWebView()).getLastLoadedUrl());

        // The dialog is opened through the presenter directly; the latest dialog is then the
        // engine dialog.
        Host.presenter(browser).showSearchEngineDialog();
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.slider_bar_bdsoueg));
        host.type("world");
        assertEquals(engines.getBaiduSearchUrl(browser) + "world", shadowOf(tab.getWebView()).getLastLoadedUrl());
    }
}
