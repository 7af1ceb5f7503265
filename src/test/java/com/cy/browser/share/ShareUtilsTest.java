/*
 * Checks page sharing from the browser menu, the mini-program launcher when WeChat is absent, and
 * WeChat's callback screen. A fake WeChat package is installed so the share board lists it, and
 * picking it reports success by toast. With the package removed, the launcher only toasts that
 * WeChat is not installed. The callback activity finishes as soon as it is set up.
 */
package com.cy.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.cy.browser.BrowserActivity;
import com.cy.browser.Host;
import com.cy.browser.R;
import com.ixteza.popapk.wxapi.WXEntryActivity;
import com.tormetra.publiccode.util.WxMiniProgramLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: sharing the page from the menu, the WeChat mini program and WeChat's callback screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void menuShareReportsTheResultAndWeChatIsMissing() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        host.type("http://127.0.0.1:9/a.html");
        Host.pageLoaded(Host.currentTab(browser), "Page A");

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing the package through the shadow package manager is what makes the board offer
        // WeChat. The entry at index 1 is checked to be it before it is clicked.
        shadowOf(browser.getPackageManager()).installPackage(weChat);
        host.menu(R.id.ll_menu_share);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信", shadowOf(board).getItems()[1].toString());
        shadowOf(board).clickOnItem(1);
        Host.idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // With the package deleted, launchMiniProgram must stop at the installed check and show
        // its toast.
        shadowOf(browser.getPackageManager()).deletePackage("com.tencent.mm");
        WxMiniProgramLauncher.getInstance(browser).launchMiniProgram("gh_test", "pages/index");
        assertEquals("您的设备未安装微信", ShadowToast.getTextOfLatestToast());

        // setup runs the callback screen through create, start and resume. It must already be
        // finishing by then.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
