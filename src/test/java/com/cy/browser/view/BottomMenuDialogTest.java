/*
 * Checks the browser's bottom menu: opening it, each item's effect, and day/night switching. Each
 * test starts the browser through Host, and host.menu presses an item by id, both for the bar's
 * button and for rows in the open dialog. The opens helper presses an item, checks the activity it
 * started and, when one is expected, its request code, then returns the intent for extra checks.
 * The fields host and browser are set by each test before opens uses them.
 */
package com.cy.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.Host;
import com.cy.browser.PhotoActivity;
import com.cy.browser.R;
import com.cy.browser.SettingActivity;
import com.cy.browser.UserCentreActivity;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BottomMenuDialogTest {
    /**
     * The address the tests type. The setting and feedback screens must receive it as recentlyurl.
     */
    private static final String PAGE = "http://127.0.0.1:9/a.html";
    private Host host;
    private BrowserActivity browser;

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /** J7: the bottom bar's menu button opens the menu, and each item does what its handler says. */
    @Test
    public void menuItemsDoWhatTheirHandlersSay() {
        host = new Host();
        browser = host.startBrowser();
        host.type(PAGE);
        Host.pageLoaded(Host.currentTab(browser), "A");
        WebView web = Host.currentTab(browser).getWebView();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(browser);

        host.menu(R.id.ll_menu_more);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The latest dialog must be a showing BottomMenuDialog. With a page loaded, its bookmark
        // row is visible.
        assertTrue(menu instanceof BottomMenuDialog && menu.isShowing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_bottom_bookmark).getVisibility());

        host.menu(R.id.ll_menu_no_trace);
        // No-trace closes the menu, stores noCacheOpen as true and shows the bottom bar's tip.
        assertFalse(menu.isShowing());
        assertTrue(prefs.getBoolean("noCacheOpen", false));
        assertEquals(View.VISIBLE, BottomBar.noTraceTip.getVisibility());
        // The image item opens a second dialog. Its no-image option stores image show type "2".
        host.menu(R.id.ll_menu_no_image).click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_image_no));
        assertEquals("2", AdConfigPrefs.getImageShowType(browser));
        // Full screen is read first and toggled twice, so the test leaves the app flag as it found
        // it. After the first press, both the flag and the window's FLAG_FULLSCREEN bit must be
        // flipped.
        boolean full = BrowserApplication.fullScreenEnabled;
        host.menu(R.id.ll_menu_fullscreen);
        assertEquals(!full, BrowserApplication.fullScreenEnabled);
        assertEquals(!full, (browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        host.menu(R.id.ll_menu_fullscreen);
        assertEquals(full, BrowserApplication.fullScreenEnabled);
        // Refresh is counted against the reload count taken just before it.
        int reloads = shadowOf(web).getReloadInvocations();
        host.menu(R.id.ll_menu_refresh);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        host.menu(R.id.ll_menu_use_ua);
        // The first press on the user-agent item switches the tab to the desktop agent.
        assertEquals(ActivityStateUtil.getDesktopUserAgent(browser), web.getSettings().getUserAgentString());
        // on the disk's phone page the desktop agent moves to its desktop page: the address is a script string
        host.menu(R.id.ll_menu_use_ua);
        // The press above turned the desktop agent off again. The press below, on this address,
        // turns it on, and the app rewrites the address by script.
        host.type("https://pan.baidu.com/wap/home?q=a'b");
        host.menu(R.id.ll_menu_use_ua);
        // The address appears as a JSON string with escaped slashes. wap/home becomes disk/home,
        // and the path and view query are appended after the existing query. The single quote
        // stays as it is inside the double quotes.
        assertEquals("location.replace(\"https:\\/\\/pan.baidu.com\\/disk\\/home?q=a'ball?path=%2F&vmode=list\")",
                shadowOf(web).getLastEvaluatedJavascript());
        // Back to the plain page, so the screens opened below receive PAGE.
        host.type(PAGE);

        // Settings expects request code 88, history 0 with position 0, and login 1070 with from
        // 10. Feedback, downloads and photos pass -1, which skips the request-code check.
        assertEquals(PAGE, opens(R.id.ll_menu_setting, SettingActivity.class, 88).getStringExtra("recentlyurl"));
        assertEquals(0, opens(R.id.ll_bottom_history, BookmarkHistoryActivity.class, 0).getIntExtra("position", -1));
        assertEquals(10, opens(R.id.tv_menu_user_login, UserCentreActivity.class, 1070).getIntExtra("from", 0));
        assertEquals(PAGE, opens(R.id.ll_menu_feedback, FeedBackActivity.class, -1).getStringExtra("recentlyurl"));
        opens(R.id.ll_menu_download, DownloadManagerActivity.class, -1);
        opens(R.id.ll_menu_photo, PhotoActivity.class, -1);
    }

    /** Day/night: the stored mode, the app's flag, the menu's label and the bottom bar follow; again goes back. */
    @Test
    public void dayNightItemSwitchesTheWholeUiAndBack() {
        host = new Host();
        browser = host.startBrowser();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(browser);
        View bar = browser.findViewById(R.id.bottom_menu);
        // The menu view is walked up through its parents to the BottomBar itself, whose background
        // colour is checked.
        while (!(bar instanceof BottomBar)) {
            bar = (View) bar.getParent();
        }
        host.menu(R.id.ll_menu_day);
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.tv_night);
        // Night mode changes four things together: the stored browser_model, the app's nightMode
        // flag, the label (which now offers day mode) and the bar's dark colour.
        assertEquals("night", prefs.getString("browser_model", ""));
        assertTrue(BrowserApplication.nightMode);
        assertEquals("日间模式", label.getText().toString());
        assertEquals(0xFF1B1F24, ((ColorDrawable) bar.getBackground()).getColor());

        // Pressing again restores day and the light colour. The label checked is the same view
        // found before.
        host.menu(R.id.ll_menu_day);
        assertEquals("day", prefs.getString("browser_model", ""));
        assertFalse(BrowserApplication.nightMode);
        assertEquals("夜间模式", label.getText().toString());
        assertEquals(0xFFF8F8F8, ((ColorDrawable) bar.getBackground()).getColor());
    }

    /** The item opens the screen (for a result when request is not -1); gives its intent. */
    private Intent opens(int item, Class<?> screen, int request) {
        host.menu(item);
        // When a request code is expected, it is read from the for-result record. In every case,
        // the intent is then checked from the started-activity record.
        if (request != -1) {
            ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
            assertEquals(request, started.requestCode);
        }
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
