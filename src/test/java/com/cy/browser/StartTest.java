package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void agreementThenStorageOpensBrowserWithStartPage() {
        BrowserActivity browser = new Host().startBrowser();
        assertNotNull(Host.currentTab(browser));
        assertEquals(1, Host.presenter(browser).getTabManager().getTabCount());
    }
}
