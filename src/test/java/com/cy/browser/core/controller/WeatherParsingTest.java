/*
 * Robolectric test of how the start page's weather reacts to the server's answers: a failed answer
 * leaves the loading view up and no temperature shown, a later success shows its temperature, and
 * a reload soon after that success keeps the shown value and makes no new request. Each answer is
 * set by giving Host.appServer a fresh weather section. The presenter's reloadWeather drives each
 * fetch. Requests are counted on the first server's log by their type=19 query.
 */
package com.cy.browser.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cy.browser.BrowserActivity;
import com.cy.browser.Host;
import com.cy.browser.R;
import com.tormetra.publiccode.util.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherParsingTest {
    /**
     * Runs after every test so the next test does not inherit Host's image-loading state.
     */
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /**
     * Builds one "== weather" section whose JSON has a single city and day. Only status and
     * temperature vary, and the temperature string is the marker the test looks for on the page:
     * weather("success", "21℃") yields a success answer showing 21℃.
     */
    static String weather(String status, String temperature) {
        return "== weather\n{\"status\":\"" + status + "\",\"results\":[{\"currentCity\":\"杭州\",\"pm25\":42,\"weather_data\":"
                + "[{\"date\":\"周一：晴。\",\"weather\":\"晴\",\"temperature\":\"" + temperature + "\"}]}]}\n";
    }

    /**
     * Counts only the logged requests whose text contains "type=19". The test uses this to tell
     * weather fetches from the app's other calls.
     */
    private static long weatherRequests(AppServer s) {
        return s.requests().stream().filter(r -> r.contains("type=19")).count();
    }

    @Test
    public void onlyASuccessIsShownAndItIsKeptTenMinutes() throws Exception {
        AppServer s = Host.appServer(weather("fail", "1℃"));
        BrowserActivity browser = new Host().startBrowser();
        View page = browser.getWindow().getDecorView();
        // The stored current city taking on the failed answer's status text is what shows the
        // first fetch has been handled. Only then are the loading view and the absent 1℃ checked.
        Host.waitFor(() -> AppPrefs.getCurrentCity(RuntimeEnvironment.getApplication()).contains("fail"));
        assertTrue(browser.findViewById(R.id.txt_weather_loading).isShown());
        assertNull(Host.shown(page, "1℃"));

        Host.appServer(weather("success", "21℃"));
        Host.presenter(browser).reloadWeather();
        Host.waitFor(() -> Host.shown(page, "21℃") != null);

        // The answer now says 30℃. The page must still show 21℃ after the reload, with two weather
        // requests in all: the failing one and the first success.
        Host.appServer(weather("success", "30℃"));
        Host.presenter(browser).reloadWeather();
        // Real time passes so a request, had one been made, could reach the server. The idle then
        // runs anything it posted before the asserts.
        Thread.sleep(500);
        Host.idle();
        assertNotNull(Host.shown(page, "21℃"));
        assertEquals(2, weatherRequests(s));
    }
}
