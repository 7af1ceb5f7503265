/*
 * Checks find in page in one browser tab. After a page load, Host.findEngine(…, 3) makes the tab's
 * WebView report 3 matches, and the find bar is opened from the more menu. Typing, next and
 * previous must then move the "current/total" counter. Setting the engine to 0 must give 0/0, and
 * closing must remove the bar's views and show the bottom menu again.
 */
package com.tormetra.publiccode.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.Host;
import com.cy.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: find in page from the menu; the engine's counts show as "current/total". */
@RunWith(RobolectricTestRunner.class)
public class WebFindViewTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void findInPageCountsStepsAndCloses() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        host.type("http://127.0.0.1:9/a.html");
        Host.pageLoaded(Host.currentTab(browser), "Page A");
        Host.findEngine(Host.currentTab(browser).getWebView(), 3);

        host.menu(R.id.ll_menu_more, R.id.ll_menu_find);
        EditText query = browser.findViewById(R.id.find_edit);
        TextView count = browser.findViewById(R.id.find_result);
        assertTrue(query.isShown());
        query.setText("news");
        // Idling lets the search started by the text change report its count before the label is
        // read.
        Host.idle();
        assertEquals("1/3", count.getText().toString());
        host.click(browser.findViewById(R.id.find_next));
        assertEquals("2/3", count.getText().toString());
        host.click(browser.findViewById(R.id.find_previous));
        // Previous wraps around: from 2/3, one step gives 1/3, and the next wraps to the last
        // match, 3/3.
        host.click(browser.findViewById(R.id.find_previous));
        assertEquals("3/3", count.getText().toString());

        // The match count is changed before the new query is typed, so the search it starts
        // reports 0 of 0.
        Host.findEngine(Host.currentTab(browser).getWebView(), 0);
        query.setText("nothing");
        Host.idle();
        assertEquals("0/0", count.getText().toString());

        host.click(browser.findViewById(R.id.find_close));
        // The find views are removed from the hierarchy, not just hidden, since the lookup returns
        // null.
        assertNull(browser.findViewById(R.id.find_edit));
        assertTrue(browser.findViewById(R.id.bottom_menu).isShown());
    }
}
