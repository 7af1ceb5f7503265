/*
 * Static helpers over Android APIs and the app's preference stores (AppPrefs, AdConfigPrefs,
 * ConfigPrefs) for starting screens, device and build facts, file hashing, URL normalising and the
 * ad and splash switches. The only shared state is the mutable statics statsBaseUrl, JS_URL and
 * pageZoom, which other classes read directly, and AdUrlBuilder builds every stats URL from
 * statsBaseUrl. JS_URL is concatenated once when the class loads, so assigning statsBaseUrl
 * afterwards leaves JS_URL on the old base. applyJsonSettings is the write path: it copies a
 * server config JSON into AdConfigPrefs and UpdateConfig, which the ad checks here then read back.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.cy.browser.settings.ConfigPrefs;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import library.core.common.config.UpdateConfig;

/**
 * Static helpers shared by the app: starting screens, device and app facts, URL rules, ad and
 * analytics switches.
 */
public class ActivityStateUtil {
    /**
     * Base of the stats endpoints ("videodownfail?..." is appended): the app server's default
     * domain (AdConfigPrefs.getValidDomain); a run may point it at another server.
     */
    public static String statsBaseUrl = "https://as.valid-host.example/";
    /** Script the menu's translate item runs in the page: it loads the server's translate script. */
    public static String JS_URL = "(function(){var s=document.createElement('script');s.src='"
            + statsBaseUrl + "translate.js';document.body.appendChild(s);})()";
    /** Text zoom (percent) the page gets back after the video player closes. */
    public static int pageZoom = 100;
    /** The partner channel whose build shows its own start-page art. */
    private static final String SPECIAL_CHANNEL = "shouyue";
    /**
     * A fixed desktop Chrome string is returned for every context, so desktop mode does not depend
     * on the device's WebView.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
            + " (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    /** Starts the screen, from any context; a screen that cannot be started is only logged. */
    public static void startActivity(Context context, Intent intent) {
        // A context that is not an activity has no task to start into, so NEW_TASK is added.
        // Without it, Android refuses the start from an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Any exception, for example when no activity matches the intent, is caught and
            // printed rather than passed to the caller.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isActivityDestroyed(Context context) {
        // Only an activity can be finishing or destroyed, so an application or service context
        // always counts as alive.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return activity.isFinishing() || activity.isDestroyed();
    }

    // ---- analytics ----

    public static void logEvent(Context context, String eventId) {
        ErrorLogger.logEvent(context, eventId, null);
    }

    public static void trackClick(Context context, String eventId) {
        ErrorLogger.logEvent(context, eventId, null);
    }

    public static void trackEvent(Context context, String eventId, String value) {
        ErrorLogger.logEvent(context, eventId, value);
    }

    // ---- app and device ----

    /** The build's channel (manifest meta-data UMENG_CHANNEL), "360" when none is set. */
    public static String getChannel(Context context) {
        try {
            // Without GET_META_DATA, metaData comes back null. Any lookup failure falls through to
            // the default channel.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "360";
    }

    public static boolean isSpecialChannel(Context context) {
        // The channel is compared with the fixed partner name, so the fallback "360" never counts
        // as special.
        return SPECIAL_CHANNEL.equals(getChannel(context));
    }

    public static String getAppVersion(Context context) {
        try {
            // Gives "" rather than null when the package lookup fails, so a stats URL then carries
            // an empty version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The stored device id, else the OAID, else ANDROID_ID. */
    public static String getDeviceId(Context context) {
        // Each source is tried only when the previous one is null or empty. E.g. no stored id and
        // an empty OAID fall through to ANDROID_ID, and a null from every source ends as "".
        String id = AdConfigPrefs.getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = AdConfigPrefs.getDeviceOaid(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /** Lower case, e.g. "huawei". */
    public static String getDeviceBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
    }

    public static String getMobileUserAgent(Context context) {
        try {
            // If the WebView user agent cannot be read, the http.agent system property is used
            // instead; String.valueOf turns an unset property into the text "null".
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return String.valueOf(System.getProperty("http.agent"));
        }
    }

    public static String getDesktopUserAgent(Context context) {
        return DESKTOP_USER_AGENT;
    }

    /** The signed-in user's name, null when nobody is signed in. */
    public static String getLoginUser(Context context) {
        return AppPrefs.getString(context, "name_username_sp", null);
    }

    public static String getLoginUserId(Context context) {
        // Turns the null from getLoginUser into "", so the result can go straight into URLs and
        // logs.
        String user = getLoginUser(context);
        return user == null ? "" : user;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimen by name and gives 0 when the platform
        // has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5, which casts to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The view's x and y in its window. */
    public static int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    /** True when a network is connected (no check that it reaches anything). */
    public static boolean isNetAvailableFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- storage and files ----

    public static boolean isSdcardMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** From Android 10 on, the app's shared files go into the public Downloads folder. */
    public static boolean useDownloadsDir(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** True once the app recorded that storage access was given (AdConfigPrefs storage permission 1). */
    public static boolean isStorageGranted(Context context) {
        return AdConfigPrefs.getStoragePermission(context) == 1;
    }

    public static String getFileName(String url, String contentDisposition) {
        // URLUtil takes the file name from Content-Disposition first and otherwise from the last
        // part of the URL path; no MIME type is passed to guide the extension.
        return URLUtil.guessFileName(url, contentDisposition, null);
    }

    /** Lower-case hex MD5 of the file, "" when it cannot be read. */
    public static String getFileMd5(File file) {
        // try-with-resources closes the stream on every path, and any read or digest failure gives
        // "".
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Only the n bytes actually read go into the digest, so a short last chunk carries no
            // leftover buffer bytes.
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // %02x keeps each byte's leading zero, so the 16-byte MD5 always becomes 32 hex
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Download events from DownloadService (local broadcast "MY_NEW_LIFEFORM"): filetype 1 finished,
     * 2 failed.
     */
    public static void handleDownloadEvent(Activity activity, String filename, String path, int type) {
        // Any other type value shows nothing, and the path argument is not used here.
        if (type == 1) {
            Toast.makeText(activity, filename + " 下载完成", Toast.LENGTH_SHORT).show();
        } else if (type == 2) {
            Toast.makeText(activity, filename + " 下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    // ---- URLs and search ----

    /** The URL without spaces around it and without its #fragment. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        int hash = url.indexOf('#');
        return hash >= 0 ? url.substring(0, hash) : url;
    }

    /** The host part in lower case: "https://M.Example.com:8080/a" gives "m.example.com". */
    public static String normalizeDomain(String domain) {
        if (domain == null) {
            return "";
        }
        String host = domain.trim();
        // Only a string with a scheme goes through Uri parsing, and String.valueOf turns a missing
        // host into the text "null".
        if (host.contains("://")) {
            host = String.valueOf(Uri.parse(host).getHost());
        }
        // The split strips a port, path, query or fragment from a bare host: "Example.com:80/x"
        // ends as "example.com".
        host = host.split("[/:?#]")[0];
        return host.toLowerCase();
    }

    public static boolean isBingSearch(Context context) {
        // This is a plain substring test on the configured search URL, so any URL containing
        // bing.com counts.
        return ConfigPrefs.getInstance().getDefaultSearchUrl(context).contains("bing.com");
    }

    /** True when the server put Bing in the second search engine's place. */
    public static boolean isSecondEngineBing(Context context) {
        return ConfigPrefs.getInstance().getSougouSearchUrl(context).contains("bing.com");
    }

    // ---- ads and video ----

    public static boolean isVideoEnabled(Context context) {
        return AppPrefs.getOpenOurVideoPlayer(context);
    }

    public static boolean isAdDisabled(Context context) {
        return !AppPrefs.isShowAd(context);
    }

    /** The ad SDKs are not started when no ad may show (review not passed, blocked user, ads off). */
    public static boolean shouldSkipAdSdk(Context context) {
        return !AppPrefs.isReviewPassed(context) || AdConfigPrefs.isWyBlack(context) || isAdDisabled(context);
    }

    /**
     * Fields 0-3 of the splash config are the splash switch for the first, second, third and later
     * splash counts; "0" shows none.
     */
    public static boolean matchesAdConfig(Context context, String[] adConfig) {
        // The count is capped at 3, so every count from 3 up reads field 3. E.g. with
        // {"1","1","0","1"}, count 5 uses index 3 and gives true, while count 2 reads "0" and
        // gives false.
        int index = (int) Math.min(AdConfigPrefs.getSplashCount(context), 3);
        // A config array too short for the index counts as off.
        return adConfig.length > index && !"0".equals(adConfig[index]);
    }

    /**
     * The server sends this value encoded. This build has no decoder: nothing is read from it, so
     * callers keep their defaults.
     */
    public static String decodeValue(String value) {
        return "";
    }

    /** Stores the ad, feedback and update parts of the server config. */
    public static void applyJsonSettings(Context context, JSONObject json) {
        // Keys guarded by has() keep their stored value when absent from the JSON; the unguarded
        // ones are overwritten with "" by optString when missing.
        if (json.has("scc")) {
            AdConfigPrefs.setScc(context, json.optString("scc"));
        }
        AdConfigPrefs.setRecordUserAction(context, json.optString("recorduseraction"));
        AdConfigPrefs.setFeedbackUrl(context, json.optString("feedbackurl"));
        AdConfigPrefs.setMiniProgramConfig(context, json.optString("miniprogramconfig"));
        AdConfigPrefs.setRewardAdConfig(context, json.optString("rewardadconfig"));
        if (json.has("novelandvideoadconfig")) {
            AdConfigPrefs.setNovelAndVideoAdConfig(context, json.optString("novelandvideoadconfig"));
        }
        if (json.has("videowhitedomain")) {
            AdConfigPrefs.setVideoWhiteDomain(context, json.optString("videowhitedomain"));
        }
        if (json.has("wyblack")) {
            // Only the exact number 1 marks the user as blocked; any other value clears the mark.
            AdConfigPrefs.setWyBlack(context, json.optInt("wyblack") == 1);
        }
        if (json.has("updateversion")) {
            // updatestatus is saved only when updateversion is present, and optInt gives 0 if it
            // is absent.
            UpdateConfig.save(context, json.optInt("updatestatus"), json.optString("updateversion"));
        }
    }
}
