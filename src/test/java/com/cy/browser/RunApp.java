/*
 * Runs one session of the app as a JUnit test. It launches from the launcher screen and feeds in
 * the choices given as system properties in a fixed order: agreement, storage grant, address,
 * keys, then one click. It ends with report, which prints the current screen, title bar, tab,
 * dialog and last toast, and writes a PNG of the screen with any open dialog drawn on top. Native
 * graphics mode makes drawing onto the Bitmap produce real pixels for that PNG.
 */
package com.cy.browser;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cy.browser.core.controller.Tab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command: the app from its launcher under Robolectric (the host's part only), the
 * user's input from system properties, then what the screen shows and a PNG of it. Not matched by
 * Surefire's default includes, so it runs only when asked:
 * mvn -q test -Dtest=RunApp [-Dagree=yes|no] [-Dgrant=yes|no] [-Durl=ADDRESS_OR_WORDS]
 * [-Dkeys=back,menu,...] [-Dclick=ID_NAME] [-Dpng=FILE]
 * The app's server is the stand-in (stubs/server) on this machine, with its data file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void run() throws Exception {
        Host.appServer(null);
        Host h = new Host().launch(null);
        // Any value other than "no", including an absent property, counts as yes; grant below
        // works the same way.
        boolean agree = !"no".equals(System.getProperty("agree"));
        h.agreement(agree);
        if (agree) {
            h.storage(!"no".equals(System.getProperty("grant")));
            // The address step below casts h.current to BrowserActivity, so it relies on the
            // screen opened here.
            h.startNext();
            String url = System.getProperty("url", "");
            if (!url.isEmpty()) {
                h.type(url);
                // the web engine's part: the page asked for loads
                Host.pageLoaded(Host.currentTab((BrowserActivity) h.current), "");
            }
            for (String key : System.getProperty("keys", "").split(",")) {
                if (!key.trim().isEmpty()) {
                    // Each name is trimmed and upper-cased behind KEYCODE_, so " back" becomes
                    // KEYCODE_BACK; empty entries, such as those from an unset property, are
                    // skipped.
                    h.key(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().toUpperCase()));
                }
            }
            String click = System.getProperty("click", "");
            if (!click.isEmpty()) {
                // getIdentifier gives 0 for an unknown name, which matches no view, so find throws
                // with the name given.
                h.click(find(h.current, h.current.getResources().getIdentifier(click, "id", h.current.getPackageName()), click));
            }
        }
        report(h.current);
    }

    /** The view with that id in the dialog on top, else on the screen. */
    private static View find(Activity activity, int id, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so a button in it wins over a view with the same id
        // on the screen behind.
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (v == null) {
            v = activity.findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view with the id " + name + " on the screen");
        }
        return v;
    }

    private static void report(Activity a) throws Exception {
        System.out.println("RunApp: screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing: the app ends)" : ""));
        if (a instanceof BrowserActivity && !a.isFinishing()) {
            BrowserActivity b = (BrowserActivity) a;
            Tab tab = Host.currentTab(b);
            System.out.println("RunApp: title bar: " + titleBarText(b));
            // The tab index is zero-based, so 1 is added: the first of three tabs prints as tab 1
            // of 3.
            System.out.println("RunApp: current tab: " + (tab.isHomePage() ? "start page" : tab.getUrl())
                    + " (tab " + (Host.presenter(b).getTabManager().getCurrentIndex() + 1)
                    + " of " + Host.presenter(b).getTabManager().getTabCount() + ")");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("RunApp: dialog: " + texts(dialog.getWindow().getDecorView()).trim());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("RunApp: toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        // getAbsoluteFile comes first, since a bare name such as screen.png has no parent of its
        // own and getParentFile would give null.
        png.getAbsoluteFile().getParentFile().mkdirs();
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 400x300 dialog on a 480x800 screen is drawn
            // from (40, 250).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RunApp: screen image " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** The title bar's visible field: the start page's search box, the typed input or the page's address. */
    private static String titleBarText(BrowserActivity b) {
        for (int id : new int[]{R.id.input_edit_id, R.id.ib_index, R.id.my_url}) {
            TextView v = b.findViewById(id);
            if (v.isShown()) {
                // An empty field reports its hint in parentheses instead.
                return v.getText().length() > 0 ? v.getText().toString() : "(" + v.getHint() + ")";
            }
        }
        // Empty when none of the three fields is shown.
        return "";
    }

    private static String texts(View v) {
        // Only visible TextViews contribute, each followed by a space that the caller trims;
        // buttons and edit fields count too, as they are TextViews.
        if (v instanceof TextView) {
            return v.isShown() ? ((TextView) v).getText() + " " : "";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
