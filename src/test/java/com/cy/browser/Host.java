/*
 * Acts as the Android system and the user for tests under Robolectric: launch prepares shared
 * storage, all-files access off, ad-block files, the local app server and Glide, clears the app's
 * process-wide statics, and builds the launcher activity. agreement, storage and startNext then
 * walk through the started activities, each build becoming current, and deliverResult hands
 * results back. Every user step ends by idling the main looper so posted work runs before the test
 * checks. State shared across calls is current, controller and the static server, which resetGlide
 * stops and clears after each test.
 */
package com.cy.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.cy.browser.core.controller.BrowserPresenter;
import com.cy.browser.core.controller.Tab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The host's part of a run under Robolectric: starts the app from its launcher activity, follows
 * the activities it starts as the system would (results included), answers the system's own
 * screens (the all-files-access settings page) and presses keys. Everything else is the app's.
 */
public final class Host {
    /**
     * The app server stand-in's data for a test that names none: a config with the app's own
     * search engines that asks to record ad clicks (no start-page sites, no review mark).
     */
    public static final String CONFIG = "== config\n{\"recorduseraction\":\"1\","
            + "\"baidusearchurl\":\"https://m.baidu.com/s?from=YOUR_BAIDU_FROM_ID&word=\","
            + "\"sogousearchurl\":\"https://wap.sogou.com/web/sl?bid=YOUR_SOGOU_BID&keyword=\","
            + "\"defaultsearchurl\":\"https://m.baidu.com/s?from=YOUR_BAIDU_FROM_ID&word=\"}\n";
    /** The stand-in this test's app is pointed at (stopped by resetGlide). */
    private static server.AppServer server;
    /**
     * The activity that menu, type and key act on; launch, restart, agreement and startNext set
     * it, and tests set it back by hand after leaving a screen.
     */
    public Activity current;
    /** The lifecycle of the activity started last by startNext (pause, stop, destroy as the system does). */
    public ActivityController<? extends Activity> controller;

    /** Storage that the app's paths point at, as a device's shared storage. */
    public static void prepareStorage() {
        // A directory in the app's cache stands as the device's shared storage; the Environment
        // shadow is made to report it as mounted and as the external directory.
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
    }

    /**
     * The ad-block library and rules as their downloads (from cdn.example, written in the code)
     * leave them, rules fetched just now: the browser's start then fetches neither. A test's own
     * patterns.ini, written before, is kept. The stand-in engine does not load the library.
     */
    private static void adblockFilesInPlace() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        try {
            // createNewFile leaves an existing file alone; an IOException fails the test.
            new File(app.getDir("libs", 0), "libadblockplus-jni.so").createNewFile();
            new File(app.getDir("adblock", 0), "patterns.ini").createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Marks the rules as just fetched, so the app's start sees them as current.
        com.tormetra.publiccode.util.AppPrefs.recordAdBlockTime(app);
    }

    /** All-files access, as the system settings page sets it (a fresh install has it off). */
    private static void setAllFilesAccess(int mode) {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Keyed by this process's uid and the app's package, the pair an app's own check of the op
        // uses.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), mode);
    }

    /** Starts the launcher activity with the given intent extras (may be null). */
    public Host launch(Intent extras) {
        prepareStorage();
        // A fresh install has all-files access off; storage(true) turns it on.
        setAllFilesAccess(AppOpsManager.MODE_ERRORED);
        adblockFilesInPlace();
        // the app's server is on this machine, and nothing else is reached
        if (server == null) {
            appServer(CONFIG);
        }
        // Done on every launch, since resetGlide tears Glide down between tests and takes the
        // replaced loader with it.
        blockRemoteImages();
        // a cold start: the process (and its statics) starts afresh
        com.cy.browser.utils.AppConfig.splashShown = false;
        com.cy.browser.utils.AppConfig.storageRoot = Environment.getExternalStorageDirectory() + File.separator;
        // Also cleared by restart; both look like a new process to the app.
        com.cy.browser.db.DatabaseHelper.setInitializer(null);
        com.tormetra.publiccode.noveltranscode.data.NovelTranscodeRegistry.setListener(null);
        // no storage root named yet: the download store starts in the app's private storage
        library.core.common.config.PathConfigManager.getInstance().setPathProvider(null);
        // the "config" singleton: its server lists live in memory only, and it holds this run's prefs
        ReflectionHelpers.setStaticField(com.cy.browser.settings.ConfigPrefs.class, "instance", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (extras != null) {
            // Extras and data are copied from the given Intent, so a caller can pass an Intent
            // carrying a URI as the launch data.
            intent.putExtras(extras);
            intent.setData(extras.getData());
        }
        current = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        return this;
    }

    /**
     * The next start of the app, agreed and granted before: the launcher again, in a new process,
     * straight on to the browser.
     */
    public BrowserActivity restart() {
        // Unlike launch, storage, access, server and the config singleton are kept, as after a
        // real earlier run.
        com.cy.browser.utils.AppConfig.splashShown = false;
        com.cy.browser.db.DatabaseHelper.setInitializer(null);
        current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return (BrowserActivity) startNext();
    }

    /** Answers the user agreement with its agree or refuse button. */
    public Host agreement(boolean agree) {
        Activity splash = current;
        // The launcher has started the agreement screen; it is built and answered, then its result
        // is handed to the launcher.
        Activity agreement = startNext();
        agreement.findViewById(agree ? R.id.agreement_agree : R.id.agreement_refuse).performClick();
        idle();
        deliverResult(splash, agreement);
        // startNext moved current to the agreement screen; the launcher, which asks next, becomes
        // current again.
        current = splash;
        return this;
    }

    /** Answers the storage question: the app's dialog, then the system settings page. */
    public Host storage(boolean grant) {
        // Answers the latest dialog, which must be the app's storage question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(grant ? R.id.permission_positive : R.id.permission_negative).performClick();
        idle();
        if (grant) {
            ShadowActivity.IntentForResult settings = shadowOf(current).getNextStartedActivityForResult();
            // the user turns on all-files access on the system page
            setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
            shadowOf(current).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            idle();
        }
        return this;
    }

    /** The user agrees and grants storage: the browser screen opens. */
    public BrowserActivity startBrowser() {
        launch(null).agreement(true).storage(true);
        return (BrowserActivity) startNext();
    }

    /** Builds the activity that the current one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity startNext() {
        // Activities started from the application context are checked first, then the current
        // activity's; both queues are consumed by the read.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(current).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup takes the activity through create, start and resume; its controller is kept so
            // a test can drive the rest of its lifecycle.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
            current = c.get();
            controller = c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return current;
    }

    /** Hands a finished activity's result to the activity that started it. */
    public static void deliverResult(Activity caller, Activity finished) {
        // The caller must have a started-for-result request queued; it is consumed, so results are
        // matched to starts in the order they were made.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    public Host key(int keyCode) {
        // A down and an up event are both sent, so a handler reacting to either one sees the key.
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
        return this;
    }

    public Host click(View v) {
        v.performClick();
        idle();
        return this;
    }

    /** The user opens the main menu with the bottom bar's menu button and taps its items in turn. */
    public Host menu(int... items) {
        click(current.findViewById(R.id.bottom_menu));
        // All items are looked up in this one dialog, so later items must be in it too.
        Dialog menu = ShadowDialog.getLatestDialog();
        for (int item : items) {
            click(menu.findViewById(item));
        }
        return this;
    }

    /**
     * The user types into the browser's title bar: a tap on the start page's search box, or on the
     * address (it takes focus), the text, then Enter.
     */
    public Host type(String text) {
        View index = current.findViewById(R.id.ib_index);
        // The start page's search box shows only on the start page; elsewhere the address takes
        // focus, which opens the same input.
        if (index.isShown()) {
            click(index);
        } else {
            current.findViewById(R.id.my_url).requestFocus();
            idle();
        }
        ((EditText) current.findViewById(R.id.input_edit_id)).setText(text);
        idle();
        return key(KeyEvent.KEYCODE_ENTER);
    }

    /** The web engine's part: the page last asked of the tab starts (into its history), gets its title and finishes. */
    public static void pageLoaded(Tab tab, String title) {
        WebView web = tab.getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        // Pushed to the WebView's history first, so later back and forward have entries.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // Title, then 100% progress, then finish, in the order the engine reports them.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView in v (itself or a descendant) with that text, or null. */
    public static android.widget.TextView shown(View v, String text) {
        // The view itself is checked first, then its children depth-first; the first match in
        // child order wins.
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) {
            return (android.widget.TextView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView found = shown(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static BrowserPresenter presenter(BrowserActivity activity) {
        // The activity's private presenter field, read by reflection.
        return ReflectionHelpers.getField(activity, "presenter");
    }

    public static Tab currentTab(BrowserActivity activity) {
        return presenter(activity).getTabManager().getCurrentTab();
    }

    /**
     * Glide keeps its statics for the whole run; each test starts it afresh (see BUILD-ADDENDUM).
     * The in-process broadcast manager too (else earlier tests' receivers get this test's broadcasts),
     * and the test's app server stand-in stops.
     */
    public static void resetGlide() {
        Glide.tearDown();
        // Glide keeps this flag on ViewTarget outside the instance tearDown drops, so it is
        // cleared separately.
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        // Dropping the singleton means the next getInstance creates a new manager with no
        // receivers.
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Glide fetches no http(s) image (hosts written in the code, such as the weather icons'
     * browser.example, stay unreached): its URL loader is replaced by one that handles none.
     */
    private static void blockRemoteImages() {
        // The loader reports it handles no GlideUrl and builds no load, so Glide has no loader to
        // fetch an http(s) image with.
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class,
                java.io.InputStream.class, new com.bumptech.glide.load.model.ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream>() {
                    @Override
                    public com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream> build(
                            com.bumptech.glide.load.model.MultiModelLoaderFactory factory) {
                        return new com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream>() {
                            @Override
                            public LoadData<java.io.InputStream> buildLoadData(com.bumptech.glide.load.model.GlideUrl url, int w, int h,
                                    com.bumptech.glide.load.Options options) {
                                return null;
                            }

                            @Override
                            public boolean handles(com.bumptech.glide.load.model.GlideUrl url) {
                                return false;
                            }
                        };
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    /**
     * The app server stand-in (stubs/server/AppServer) answering from data (sections as in
     * stubs/server/data.txt; null: that file), the app's own settings pointed at it (the stored
     * domain, the stats base URL). Called again while it runs, it takes the new data.
     */
    public static server.AppServer appServer(String data) {
        // With null the checked-in data file, relative to the working directory, is read;
        // otherwise the given text goes into a file in the app's cache.
        File file = data == null ? new File("stubs/server/data.txt") : new File(RuntimeEnvironment.getApplication().getCacheDir(), "server-data.txt");
        try {
            if (data != null) {
                // Rewritten on every call, so a running server that reads its file takes the new
                // data.
                java.nio.file.Files.write(file.toPath(), data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // Only the first start points the app at the server: the stored domain, the config
            // singleton's in-memory copy and the stats base URL with a trailing slash.
            if (server == null) {
                server = new server.AppServer(0, file);
                String url = server.url();
                RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("validdomain", url).commit();
                com.cy.browser.settings.ConfigPrefs.getInstance().putStringDirect("validdomain", url);
                com.tormetra.publiccode.util.ActivityStateUtil.statsBaseUrl = url + "/";
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Idles the main looper until the app's background work makes cond true (at most 20 s). */
    public static void waitFor(java.util.function.BooleanSupplier cond) {
        // 400 polls of 50 ms each give the 20 s limit; the main looper is idled after each sleep
        // so posted results are handled.
        for (int i = 0; !cond.getAsBoolean(); i++) {
            if (i == 400) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // One last idle runs whatever the condition's change posted.
        idle();
    }

    /** The device's networks: Wi-Fi and mobile up or down; the active one is Wi-Fi when it is up. */
    public static void network(boolean wifi, boolean mobile) {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // Indexed by the type constants, so mobile (0) is info[0] and Wi-Fi (1) is info[1].
        android.net.NetworkInfo[] info = new android.net.NetworkInfo[2];
        shadowOf(cm).setActiveNetworkInfo(null); // (also forgets every network)
        for (int type = 0; type < 2; type++) {
            boolean up = type == android.net.ConnectivityManager.TYPE_WIFI ? wifi : mobile;
            info[type] = org.robolectric.shadows.ShadowNetworkInfo.newInstance(up ? android.net.NetworkInfo.DetailedState.CONNECTED
                    : android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    up ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
            // Every type gets an entry, connected or disconnected, so the app can ask for either
            // one.
            shadowOf(cm).setNetworkInfo(type, info[type]);
        }
        if (wifi || mobile) {
            // When both are down no active network is set, so the app sees none.
            shadowOf(cm).setActiveNetworkInfo(wifi ? info[1] : info[0]);
        }
    }

    /** The system's broadcast that the network of this type (ConnectivityManager.TYPE_*) changed. */
    public static void networkChanged(int type) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The extra carries the current state set by network, so network is called before this.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
                app.getSystemService(android.net.ConnectivityManager.class).getNetworkInfo(type)));
        idle();
    }

    /** The system's part of binding: the app's bindService for cls gets this running service's binder. */
    public static <T extends android.app.Service> T bindable(Class<T> cls) {
        // The service is created; its binder from onBind is registered for the component, so the
        // app's bindService for cls connects to this instance.
        T service = Robolectric.setupService(cls);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), service.onBind(null));
        return service;
    }

    /** The user answers the system's runtime permission question the activity asked last. */
    public static void permissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permission screen's start records are consumed, so a later startNext does not build
        // it.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        shadowOf(activity).getNextStartedActivityForResult();
        // The same answer is recorded for every permission asked; 0 is granted and -1 denied, as
        // the platform's constants are.
        int[] results = new int[asked.requestedPermissions.length];
        for (String p : asked.requestedPermissions) {
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(p);
            }
        }
        java.util.Arrays.fill(results, grant ? 0 : -1);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }

    /** The web engine's part of a long press on the page: what is under the finger, then the press. */
    public static void longPress(WebView web, int type, String extra) {
        // The hit test result is set before the long click, since the app's listener reads it from
        // the WebView.
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(type, extra));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        idle();
    }

    /**
     * The web engine's find in page, for a page where every search hits matches times: it reports
     * to the listener the app set on the page, as the engine does (find all starts at the first).
     */
    public static void findEngine(WebView web, int matches) {
        // The WebView's provider is wrapped in a proxy: find calls are answered here, everything
        // else goes to the original provider.
        Object engine = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = ReflectionHelpers.loadClass(WebView.class.getClassLoader(), "android.webkit.WebViewProvider");
        int[] active = {0};
        ReflectionHelpers.setField(web, "mProvider", java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getName().equals("findAllAsync") || m.getName().equals("findNext")) {
                boolean next = m.getName().equals("findNext");
                // findAllAsync resets to 0; findNext steps forward (+1) or back (+matches-1)
                // modulo matches. With matches 3 at 0, back gives (0 + 2) % 3 = 2; with matches 0
                // the index stays 0.
                active[0] = matches == 0 || !next ? 0 : (active[0] + ((Boolean) args[0] ? 1 : matches - 1)) % matches;
                // The listener the app set is called at once with the new index, the count and
                // done set to true.
                ReflectionHelpers.<WebView.FindListener>getField(web, "mFindListener").onFindResultReceived(active[0], matches, true);
                return null;
            }
            return m.invoke(engine, args);
        }));
    }
}
