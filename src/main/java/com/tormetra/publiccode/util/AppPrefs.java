/*
 * Stores the app's video, reading, picture-in-picture, location and device-identity settings
 * through static setter and getter pairs, in the same private "config" SharedPreferences file that
 * AdConfigPrefs uses. Getters supply defaults when a key is absent, and some of those defaults are
 * computed from the screen size through ActivityStateUtil. Setters mostly write with commit, and
 * the two video toggles also log an open or close event through ActivityStateUtil.logEvent before
 * writing. AdConfigPrefs uses the no-location city list from here as a regex and writes the review
 * state that is read here.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppPrefs {

    private static final String PREFS_NAME = "config";

    /**
     * Opened on every call; because the file name matches the one in AdConfigPrefs, a key written
     * by either class is visible to the other.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Loads the preferences file ahead of the reads that follow.
     */
    public static void init(Context context) {
        getPrefs(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // Writes synchronously with commit, and the boolean result of the write is not used.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static Boolean getOpenVideoAutoplaying(Context context) {
        // Autoplay defaults to on.
        return getPrefs(context).getBoolean("open_video_autoplaying", true);
    }

    public static void setOpenVideoAutoplaying(Context context, boolean value) {
        // The event is logged before the value is written, and it is logged even when the value
        // does not change.
        if (value == true) {
            ActivityStateUtil.logEvent(context, "video_autoplay_open");
        } else
            ActivityStateUtil.logEvent(context, "video_autoplay_close");
        getPrefs(context).edit().putBoolean("open_video_autoplaying", value).commit();
    }

    public static boolean getOpenVideoKeepSuspends(Context context) {
        return getPrefs(context).getBoolean("open_video_keep_suspends", false);
    }

    public static void setOpenVideoKeepSuspends(Context context, boolean value) {
        if (value == true) {
            ActivityStateUtil.logEvent(context, "video_suspendplay_open");
        } else
            ActivityStateUtil.logEvent(context, "video_suspendplay_close");
        getPrefs(context).edit().putBoolean("open_video_keep_suspends", value).commit();
    }

    public static Boolean getOpenOurVideoPlayer(Context context) {
        // Defaults to true when unset.
        return getPrefs(context).getBoolean("opne_our_videoplayer", true);
    }

    public static void setOpenOurVideoPlayer(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("opne_our_videoplayer", value).commit();
    }

    public static Boolean getNovelAutoTranscode(Context context) {
        return getPrefs(context).getBoolean("novel_autotranscode", false);
    }

    public static void setNovelAutoTranscode(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("novel_autotranscode", value).commit();
    }

    public static int getNovelShowAutoTranscodeDialog(Context context) {
        return getPrefs(context).getInt("novel_showautotranscodedialog", 0);
    }

    public static void incrementNovelShowAutoTranscodeDialog(Context context) {
        // This is a read-then-write counter: each call raises the stored count by one, starting
        // from 0 when unset.
        int old = AppPrefs.getNovelShowAutoTranscodeDialog(context);
        getPrefs(context).edit().putInt("novel_showautotranscodedialog", old + 1).commit();
    }

    public static Boolean getGuideNovel(Context context) {
        return getPrefs(context).getBoolean("GUIDE_NOVEL", true);
    }

    public static void setGuideNovel(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("GUIDE_NOVEL", value).commit();
    }

    public static int getCreateScript(Context context) {
        // Defaults to 1 when unset, as do the video-close, fiction-page and quit-fiction getters
        // below.
        return getPrefs(context).getInt("create_script", 1);
    }

    public static void setCreateScript(Context context, int value) {
        getPrefs(context).edit().putInt("create_script", value).commit();
    }

    public static int getVideoClose(Context context) {
        return getPrefs(context).getInt("video_close", 1);
    }

    public static void setVideoClose(Context context, int value) {
        getPrefs(context).edit().putInt("video_close", value).commit();
    }

    public static int getOpenVideoTimes(Context context) {
        return getPrefs(context).getInt("open_video_times", 0);
    }

    public static void incrementOpenVideoTimes(Context context) {
        int times = getOpenVideoTimes(context);
        getPrefs(context).edit().putInt("open_video_times", times + 1).commit();
    }

    public static int getFictionPage(Context context) {
        return getPrefs(context).getInt("fiction_page", 1);
    }

    public static void setFictionPage(Context context, int value) {
        getPrefs(context).edit().putInt("fiction_page", value).commit();
    }

    public static int getQuitFiction(Context context) {
        return getPrefs(context).getInt("quit_fiction", 1);
    }

    public static void setQuitFiction(Context context, int value) {
        getPrefs(context).edit().putInt("quit_fiction", value).commit();
    }

    public static long getFictionFirstTime(Context context) {
        // A value of 0 means no first time has been stored.
        return getPrefs(context).getLong("fiction_first_time", 0);
    }

    public static void setFictionFirstTime(Context context, long time) {
        getPrefs(context).edit().putLong("fiction_first_time", time).commit();
    }

    public static void setFullX(Context context, int value) {
        // Uses apply, so the write finishes in the background, unlike the picture-in-picture
        // setters below.
        getPrefs(context).edit().putInt("full_x", value).apply();
    }

    public static void setFullY(Context context, int value) {
        getPrefs(context).edit().putInt("full_y", value).apply();
    }

    public static boolean isOrientationButtonEnabled(Context context) {
        // Reads true when unset.
        return getPrefs(context).getBoolean("video_orientation_button", true);
    }

    public static int getVideoPipX(Context context) {
        return getPrefs(context).getInt("video_pip_x", 0);
    }

    public static void setVideoPipX(Context context, int value) {
        getPrefs(context).edit().putInt("video_pip_x", value).commit();
    }

    public static int getVideoPipY(Context context) {
        // When unset, defaults to a fifth of the screen height, for example 480 on a screen 2400
        // pixels tall.
        return getPrefs(context).getInt("video_pip_y", ActivityStateUtil.getScreenHeight(context) / 5);
    }

    public static void setVideoPipY(Context context, int value) {
        getPrefs(context).edit().putInt("video_pip_y", value).commit();
    }

    public static int getVideoPipWidth(Context context) {
        // The default divides before it multiplies: a screen 1080 pixels wide gives 1080 / 9 * 7 =
        // 840.
        return getPrefs(context).getInt("video_pip_width", ActivityStateUtil.getScreenWidth(context) / 9 * 7);
    }

    public static void setVideoPipWidth(Context context, int value) {
        getPrefs(context).edit().putInt("video_pip_width", value).commit();
    }

    public static int getVideoPipHeight(Context context) {
        // The default height is seven sixteenths of the screen width, for example 1080 * 7 / 16 =
        // 472 after integer division.
        return getPrefs(context).getInt("video_pip_height", ActivityStateUtil.getScreenWidth(context) * 7 / 16);
    }

    public static void setVideoPipHeight(Context context, int value) {
        getPrefs(context).edit().putInt("video_pip_height", value).commit();
    }


    public static void setPushArea(Context context, String value) {
        getPrefs(context).edit().putString("name_push_area", value).commit();
    }

    public static String getPushArea(Context context) {
        return getPrefs(context).getString("name_push_area", "");
    }

    public static void setPushCity(Context context, String value) {
        getPrefs(context).edit().putString("name_push_city", value).commit();
    }

    public static String getPushCity(Context context) {
        return getPrefs(context).getString("name_push_city", "");
    }

    public static void setLocalMacAddress(Context context, String value) {
        getPrefs(context).edit().putString("LOCALMACADRESS", value).commit();
    }

    public static String getLocalMacAddress(Context context) {
        // This getter and the two identity getters below default to null rather than "", so
        // callers have to handle null.
        return getPrefs(context).getString("LOCALMACADRESS", null);
    }

    public static void setLocalImei(Context context, String value) {
        getPrefs(context).edit().putString("LOCALIMEI", value).commit();
    }

    public static String getLocalImei(Context context) {
        return getPrefs(context).getString("LOCALIMEI", null);
    }

    public static void setLocalAndroid(Context context, String value) {
        getPrefs(context).edit().putString("LOCALANDROID", value).commit();
    }

    public static String getLocalAndroid(Context context) {
        return getPrefs(context).getString("LOCALANDROID", null);
    }

    public static void setCurrentCity(Context context, String value) {
        getPrefs(context).edit().putString("sp_currentcity", value).commit();
    }

    public static String getCurrentCity(Context context) {
        // Returns "" when no city has been recorded, and AdConfigPrefs.isCurrentCityMatched treats
        // that as a match.
        return getPrefs(context).getString("sp_currentcity", "");
    }

    public static boolean isShowAd(Context context) {
        return getPrefs(context).getBoolean("name_isshowad_sp", true);
    }

    public static String getNoLocationCities(Context context) {
        // An empty stored value is replaced by a built-in list of city names separated by "|", the
        // form that AdConfigPrefs.isCurrentCityMatched places into a regex group.
        String cities = getPrefs(context).getString("spNoLocation", "");
        if (cities.isEmpty()) {
            cities = "北京|上海|广州|深圳|杭州|南京";
        }
        return cities;
    }

    public static String getPref(Context context, String name) {
        return getString(context, name, "");
    }

    public static void recordAdBlockTime(Context context) {
        // Stores the current time in milliseconds; getAdBlockTime returns 0 until this has run
        // once.
        getPrefs(context).edit().putLong("ADBLOCK", System.currentTimeMillis()).commit();
    }

    public static long getAdBlockTime(Context context) {
        return getPrefs(context).getLong("ADBLOCK", 0);
    }

    public static String getReviewState(Context context, String ver) {
        // When ver is empty, the installed versionName is used instead; if the package lookup
        // fails, ver stays empty and the key is just "ReviewState".
        if (ver == "") {
            try {
                PackageInfo pInfo = null;
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ver = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Returns "0" unless a value was stored for that version, for example "1" written by
        // AdConfigPrefs.setReviewPassed.
        return getPrefs(context).getString("ReviewState" + ver, "0");
    }

    public static boolean isReviewPassed(Context context) {
        // Passes "" so that the check uses the running app's own version name v, which reads the
        // key "ReviewState" + v.
        return getReviewState(context, "").equals("1");
    }
}
