/*
 * Drives the browser through saving a long-pressed page image and then opening the photo viewer
 * from the more menu. It checks that the saved image is displayed as entry 1 and that a double tap
 * enlarges it. The tap helper builds raw touch events, and the test sizes the photo view by hand
 * before tapping so the touches land inside it.
 */
package com.cy.browser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cy.browser.view.photowall.TPhotoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21: an image saved from the page shows in the photo viewer, and zooms. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
            + "AAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /**
     * Sends a press and a release at (100, 100), 40 ms apart, both stamped with the same down
     * time; two calls 100 ms apart form a double tap.
     */
    private static void tap(View v, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void savedPageImageShowsAndZooms() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        host.type("http://127.0.0.1:9/a.html");
        Host.pageLoaded(Host.currentTab(browser), "Page A");
        // The long press reports an image hit whose URL is the PNG data URL, which opens the image
        // menu read on the next line.
        Host.longPress(Host.currentTab(browser).getWebView(), WebView.HitTestResult.IMAGE_TYPE, PNG);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        host.click(menu.findViewById(R.id.image_menu_save));
        Host.waitFor(() -> "图片已保存".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        host.menu(R.id.ll_menu_more, R.id.ll_menu_photo);
        Activity photos = host.startNext();
        TPhotoView photo = photos.findViewById(R.id.photo_view);
        assertNotNull(photo.getDrawable());
        // The counter reads "1/" followed by the total, so the saved image is the first one shown.
        assertTrue(((TextView) photos.findViewById(R.id.photo_counter)).getText().toString().startsWith("1/"));

        // Fixes the view at 480 by 700 and lays it out, so the tap point (100, 100) falls within
        // its bounds.
        photo.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        photo.layout(0, 0, 480, 700);
        float before = photo.getScale();
        long now = SystemClock.uptimeMillis();
        tap(photo, now);
        tap(photo, now + 100);
        Host.idle();
        assertTrue(photo.getScale() > before);
    }
}
