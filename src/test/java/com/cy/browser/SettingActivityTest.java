/*
 * Opens the settings screen from the browser's menu twice and hands each result back to the
 * browser. The first pass picks a font size and checks that every open tab gets it while the start
 * page stays as it was. The second pass turns off a start page setting and checks that the start
 * page is rebuilt. The start page's pager adapter is the marker: the same object means the page
 * was not rebuilt, and a new object means it was.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cy.browser.core.controller.TabManager;
import com.cy.browser.utils.ConfigPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /**
     * J8: the menu's settings screen; a new font size comes back as 89 and goes to every tab, a start
     * page setting comes back as 99999 and the start page is built again too.
     */
    @Test
    public void fontSizeGoesToEveryTabAndStartPageSettingsRebuildIt() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        host.click(browser.findViewById(R.id.bottom_tabs)).click(browser.findViewById(R.id.nav_new_tab));
        TabManager tabs = Host.presenter(browser).getTabManager();
        assertEquals(2, tabs.getTabCount());
        // The start page fragment is tagged "home" plus the current tab's hash code, which ties
        // the lookup to the tab in front.
        Fragment home = browser.getSupportFragmentManager().findFragmentByTag("home" + tabs.getCurrentTab().hashCode());
        ViewPager pages = home.getView().findViewById(R.id.view_pagerr);
        PagerAdapter built = pages.getAdapter();

        host.menu(R.id.ll_menu_setting);
        Activity settings = host.startNext();
        host.click(settings.findViewById(R.id.setting_font_huge)).click(settings.findViewById(R.id.backLay));
        Host.deliverResult(browser, settings);
        for (int i = 0; i < 2; i++) {
            // 150 is the text zoom the huge font setting yields. Both tabs, including the one not
            // in front, must carry it.
            assertEquals(150, tabs.getTabAt(i).getWebView().getSettings().getTextZoom());
        }
        // A font change alone must not rebuild the start page, so the adapter is still the same
        // object.
        assertSame(built, pages.getAdapter());

        // startNext moved current to the settings screen, so it is pointed back at the browser
        // before the menu is opened again.
        host.current = browser;
        host.menu(R.id.ll_menu_setting);
        settings = host.startNext();
        host.click(settings.findViewById(R.id.setting_show_news)).click(settings.findViewById(R.id.backLay));
        Host.deliverResult(browser, settings);
        assertFalse(ConfigPrefs.getShowNewsBo(browser));
        assertNotSame(built, pages.getAdapter());
    }
}
