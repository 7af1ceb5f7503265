/*
 * Keeps ad, feature and device settings in the private SharedPreferences file "config", mostly as
 * static setter and getter pairs, and it is the same file AppPrefs opens, so keys from both
 * classes share one namespace. Most setters write with commit, which finishes the disk write
 * before returning, while some use apply, which writes in the background. Several setters skip
 * empty input so that a blank value keeps the last stored setting. Two settings are also cached in
 * static fields that their setter clears and the next getter reloads. Comma-separated configs are
 * split on read and fall back to built-in defaults when absent or unreadable, and
 * checkAndCountVideoShow combines one of them with a per-day counter.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * All methods are static and take a Context only to open the preferences file; the class keeps no
 * per-instance state.
 */
public class AdConfigPrefs {


    private static final String THE_DEVICE_ID = "THE_DEVICE_ID";
    private static final String theFeedbackUrl = "theFeedbackUrl";

    /**
     * Written with commit, so the ID is on disk when this returns; an empty string is stored as
     * given.
     */
    public static void setDeviceId(Context context, String deviceId) {
        getPrefs(context).edit().putString(THE_DEVICE_ID, deviceId).commit();
    }

    public static String getDeviceId(Context context) {
        return getPrefs(context).getString(THE_DEVICE_ID, "");
    }

    static final String theRecordUserAction = "theRecordUserAction";

    /**
     * An empty or null value removes the key instead of storing "", and the remove is skipped when
     * nothing is stored, so clearing twice writes only once.
     */
    public static void setRecordUserAction(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(getRecordUserAction(context)))
                getPrefs(context).edit().remove(theRecordUserAction).apply();
        } else
            getPrefs(context).edit().putString(theRecordUserAction, value).apply();
    }

    static String getRecordUserAction(Context context) {
        return getPrefs(context).getString(theRecordUserAction, "");
    }

    public static boolean isRecordUserActionEnabled(Context context) {
        // Only the exact text "1" enables recording; a missing key reads as "" and counts as off.
        return getRecordUserAction(context).equals("1");
    }

    private static final String theMiniProgramConfig = "theMiniProgramConfig";

    /**
     * Empty or null configs are ignored, leaving the previously stored value in place.
     */
    public static void setMiniProgramConfig(Context context, String config) {
        if (!TextUtils.isEmpty(config))
            getPrefs(context).edit().putString(theMiniProgramConfig, config).apply();
    }

    private static final String theHwCommentRule = "theHwCommentRule";

    public static String getHwCommentRule(Context context) {
        return getPrefs(context).getString(theHwCommentRule, "");
    }

    public static void setHwCommentRule(Context context, String rule) {
        if (!TextUtils.isEmpty(rule))
            getPrefs(context).edit().putString(theHwCommentRule, rule).apply();
    }

    private static final String theRewardAdConfig = "theRewardAdConfig";

    public static void setRewardAdConfig(Context context, String config) {
        if (!TextUtils.isEmpty(config))
            getPrefs(context).edit().putString(theRewardAdConfig, config).apply();
    }

    public static String getFeedbackUrl(Context context) {
        // Falls back to a built-in feedback page address when no URL has been stored.
        return getPrefs(context).
                getString(theFeedbackUrl, "https://static.feedback-host.example/feedback/browser/customer_feedback.html");
    }

    public static void setFeedbackUrl(Context context, String url) {
        // An empty url is ignored, so getFeedbackUrl keeps returning the stored value or its
        // built-in default.
        if (!TextUtils.isEmpty(url))
            getPrefs(context).edit().putString(theFeedbackUrl, url).apply();
    }

    public static String getUserId(Context context) {
        // Defaults to "0" when no user ID has been saved, unlike most string getters here, which
        // default to "".
        return getPrefs(context).getString("name_userid_sp", "0");
    }

    public static void setUserId(Context context, String userId) {
        getPrefs(context).edit().putString("name_userid_sp", userId).commit();
    }

    public static void setImageShowType(Context context, String imageShowType) {
        getPrefs(context).edit().putString("IMAGESHOWTYPE", imageShowType).apply();
    }

    public static String getImageShowType(Context context) {
        // Defaults to "-1" when unset.
        return getPrefs(context).getString("IMAGESHOWTYPE", "-1");
    }

    public static String getDeviceOaid(Context context) {
        return getPrefs(context).getString("thedeviceoaid", "");
    }

    // Stores the OAID unless it is empty or a known placeholder value
    public static void setDeviceOaid(Context context, String oaid) {
        // TextUtils.isEmpty also covers null, so a null OAID never reaches the list lookup.
        if (!TextUtils.isEmpty(oaid)) {
            // contains compares with equals, so only an exact match of a listed string is refused;
            // any other value is committed as given.
            if (!INVALID_DEVICE_IDS.contains(oaid)) {
                getPrefs(context).edit().putString("thedeviceoaid", oaid).commit();
            }
        }
    }

    /**
     * Raw list of the fixed strings that setDeviceOaid refuses to store.
     */
    private static final ArrayList INVALID_DEVICE_IDS = new ArrayList<>(Arrays.asList(
            "0000000000000000", "00000000-0000-0000-0000-000000000000"));

    private static String cachedRegexExt = null;

    /**
     * Updates the static field and the stored key with the same value.
     */
    public static void setNovelTranscodeRegexExt(Context context, String ext) {
        cachedRegexExt = ext;
        getPrefs(context).edit().putString("spNovelTranscodeRegexExt", ext).commit();
    }

    public static void setNovelTranscodeAdConfig(Context context, String config) {
        getPrefs(context).edit().putString("spNovelTranscodeAdConfig", config).commit();
    }

    /**
     * Reads the int once and caches its decimal text until setDeviceStateCode clears it; an absent
     * key gives "-1", and a stored 3 gives "3".
     */
    public static String getDeviceStateCode(Context context) {
        if (cachedDeviceStateCode == null)
            cachedDeviceStateCode = getPrefs(context).getInt("devicestatecode", -1) + "";
        return cachedDeviceStateCode;
    }

    private static String cachedDeviceStateCode = null;

    public static void setDeviceStateCode(Context context, int code) {
        // Clearing the cache before writing makes the next getDeviceStateCode reload from the file
        // instead of returning the old text.
        cachedDeviceStateCode = null;
        getPrefs(context).edit().putInt("devicestatecode", code).commit();
    }

    private static final String wy_config_json = "wy_config_json";

    public static String getWyConfigJson(Context context) {
        return getPrefs(context).getString(wy_config_json, "");
    }

    public static void setWyConfigJson(Context context, String json) {
        getPrefs(context).edit().putString(wy_config_json, json).apply();
    }

    private static final String them3u8videokey = "them3u8videokey";

    public static String getThem3u8VideoKey(Context context) {
        return getPrefs(context).getString(them3u8videokey, "");
    }

    public static void setThem3u8VideoKey(Context context, String key) {
        getPrefs(context).edit().putString(them3u8videokey, key).commit();
    }

    private static final String themessageAdConfig = "theMessageAdConfig";

    public static void setMessageAdConfig(Context context, String config) {
        getPrefs(context).edit().putString(themessageAdConfig, config).commit();
    }

    private static final String theSplashAdConfig = "theSplashAdConfig";

    public static void setSplashAdConfig(Context context, String splashConfig) {
        // Commits only when the new config differs from the stored one, which avoids a disk write
        // for a repeated config.
        if (!splashConfig.equals(getPrefs(context).getString(theSplashAdConfig, "")))
            getPrefs(context).edit().putString(theSplashAdConfig, splashConfig).commit();
    }

    private static final String theNewsMessageAdConfig = "theNewsMessageAdConfig";

    public static void setNewsMessageAdConfig(Context context, String config) {
        getPrefs(context).edit().putString(theNewsMessageAdConfig, config).commit();
    }

    private static final String theNewsIsShowConfig = "theNewsIsShowConfig";

    public static void setNewsIsShowConfig(Context context, String config) {
        getPrefs(context).edit().putString(theNewsIsShowConfig, config).commit();
    }

    private static final String theSplashAdConfig2 = "theSplashAdConfig2";

    public static void setSplashAdConfig2(Context context, String splashConfig) {
        getPrefs(context).edit().putString(theSplashAdConfig2, splashConfig).commit();
    }

    private static final String theSplashAdConfig3 = "theSplashAdConfig3";

    public static void setSplashAdConfig3(Context context, String splashConfig) {
        getPrefs(context).edit().putString(theSplashAdConfig3, splashConfig).commit();
    }

    private static final String theSplashAdConfig4 = "theSplashAdConfig4";

    public static void setSplashAdConfig4(Context context, String splashConfig) {
        getPrefs(context).edit().putString(theSplashAdConfig4, splashConfig).commit();
    }

    private static final String thescc = "thescc";

    public static void setScc(Context context, String scc) {
        getPrefs(context).edit().putString(thescc, scc).commit();
    }

    /**
     * The stored text goes through ActivityStateUtil.decodeValue, only the part before the first
     * "|" is kept, and that part is split on commas; for example, a decoded "1,2,3|x" yields
     * {"1","2","3"}.
     */
    public static String[] getSccConfig(Context context) {
        try {
            String scc = getPrefs(context).getString(thescc, "");
            if (!TextUtils.isEmpty(scc)) {
                scc = (ActivityStateUtil.decodeValue(scc).split("\\|"))[0];
            }
            // Covers both an unset key and a decoded value whose first segment is empty.
            if (TextUtils.isEmpty(scc)) {
                scc = "2,2,2,2,99,0,0,0";
            }
            return scc.split(",");
        } catch (Exception e) {
        }
        // Any exception during decoding or splitting falls through to the same eight-field
        // default.
        return "2,2,2,2,99,0,0,0".split(",");
    }

    private static final String theValidDomain = "validdomain";

    public static String getValidDomain(Context context) {
        // Returns a built-in host when no domain is stored under this key.
        return getPrefs(context).getString(theValidDomain, "https://as.valid-host.example");
    }

    private static final String theShareAppTextConfig = "theShareAppTextConfig";

    public static void setShareAppTextConfig(Context context, String config) {
        getPrefs(context).edit().putString(theShareAppTextConfig, config).commit();
    }

    private static final String theNovelAndVideoAdConfig = "theNovelAndVideoAdConfig";

    public static void setNovelAndVideoAdConfig(Context context, String config) {
        getPrefs(context).edit().putString(theNovelAndVideoAdConfig, config).commit();
    }

    //1:小说广告展示 0:不展示 1:视频广告展示 0:不展示 xx:视频片广告最大展示次数
    public static String[] getNovelAndVideoAdConfig(Context context) {
        // Always returns an array: an unset value and any exception both give the default
        // {"1","1","10"}, and a stored value is split on commas without checking how many fields
        // it has.
        try {
            String noveladconfig = getPrefs(context).getString(theNovelAndVideoAdConfig, "");
            if (TextUtils.isEmpty(noveladconfig)) {
                noveladconfig = "1,1,10";
            }
            return noveladconfig.split(",");
        } catch (Exception e) {
            return "1,1,10".split(",");
        }
    }

    public static boolean isNovelAndVideoAdEnabled(Context context) {
        // Checks only the first field, so "1,0,5" counts as enabled even though its second field
        // is 0.
        return getNovelAndVideoAdConfig(context)[0].equals("1");
    }

    private static final String theplaygameinfo = "theplaygameinfo";

    public static void setPlayGameInfo(Context context, String info) {
        getPrefs(context).edit().putString(theplaygameinfo, info).commit();
    }

    public static String getPlayGameInfo(Context context) {
        return getPrefs(context).getString(theplaygameinfo, "");
    }

    private static final String THE_PRIVATE_STARTCOUNTS = "PRIVATE_STARTCOUNTS";

    public static boolean isAgreementAccepted(Context context) {
        // The value is stored as a boolean under this key and reads false until
        // setAgreementAccepted(true) runs.
        return getPrefs(context).getBoolean(THE_PRIVATE_STARTCOUNTS, false);
    }

    public static void setAgreementAccepted(Context context, boolean accepted) {
        getPrefs(context).edit().putBoolean(THE_PRIVATE_STARTCOUNTS, accepted).apply();
    }

    /**
     * adapter android 11
     */
    private static final String ADAPTER_ANDROID11_USER_TYPE = "ADAPTERANDROID11USERTYPE";

    public static void setAdapterAndroid11UserType(Context context, int type) {
        getPrefs(context).edit().putInt(ADAPTER_ANDROID11_USER_TYPE, type).commit();
    }

    public static int getAdapterAndroid11UserType(Context context) {
        // Returns -1 when no type has been saved.
        return getPrefs(context).getInt(ADAPTER_ANDROID11_USER_TYPE, -1);
    }

    /**
     * Holds the flag as the text "true" or "false"; null means it must be read from the file.
     */
    private static String cachedWyBlack = null;
    private static final String wy_is_black = "wy_is_black";

    public static boolean isWyBlack(Context context) {
        // Reads the boolean once and caches it; an unset key counts as false.
        if (cachedWyBlack == null)
            cachedWyBlack = getPrefs(context).getBoolean(wy_is_black, false) + "";
        return cachedWyBlack.equals("true");
    }

    public static void setWyBlack(Context context, boolean isBlack) {
        // Uses the same invalidate-then-write order as setDeviceStateCode.
        cachedWyBlack = null;
        getPrefs(context).edit().putBoolean(wy_is_black, isBlack).commit();
    }

    /**
     * Wraps the no-location city list in one regex group and searches the current city for any of
     * its entries; with the default list, a city "上海市" matches through "上海".
     */
    public static boolean isCurrentCityMatched(Context context) {
        try {
            String currentCity = AppPrefs.getCurrentCity(context);
            if (!currentCity.equals("")) {
                String cities = AppPrefs.getNoLocationCities(context);
                // The cities are expected to be "|"-separated so that the group becomes an
                // alternation; no quoting is applied, so regex characters in names keep their
                // regex meaning.
                String pattern = "(" + cities + ")";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(currentCity);
                return m.find();
            } else {
                // When no city has been recorded, the result counts as a match.
                return true;
            }
        } catch (Exception e) {
            // On any failure, such as a list that is not a valid pattern, the trace is printed and
            // the method falls through to true.
            e.printStackTrace();
        }
        return true;
    }

    private static final String videowhitedomain = "theavideodwhitedomain";
    private static final String THE_VIDEO_SHOWGUIDE = "VIDEO_SHOWGUIDE";

    public static void setVideoShowGuide(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(THE_VIDEO_SHOWGUIDE, flag).apply();
    }

    public static boolean getVideoShowGuide(Context context) {
        return getPrefs(context).getBoolean(THE_VIDEO_SHOWGUIDE, false);
    }

    private static final String video_brightness = "VIDEO_BRIGHTRESS";

    public static void setVideoBrightness(Context context, float brightness) {
        getPrefs(context).edit().putFloat(video_brightness, brightness).apply();
    }

    public static float getVideoBrightness(Context context) {
        // Returns 0.0 when no brightness has been saved.
        return getPrefs(context).getFloat(video_brightness, 0.0F);
    }

    public static void setVideoWhiteDomain(Context context, String domains) {
        getPrefs(context).edit().putString(videowhitedomain, domains).commit();
    }

    public static String getVideoWhiteDomain(Context context) {
        return getPrefs(context).getString(videowhitedomain, "");
    }


    private static final String phone_permission = "phone_permission";
    public static void setPhonePermission(Context context, int permission) {
        getPrefs(context).edit().putInt(phone_permission, permission).commit();
    }

    public static int getPhonePermission(Context context) {
        // Returns 0 until a permission value is stored; the storage permission getter below
        // behaves the same way.
        return getPrefs(context).getInt(phone_permission, 0);
    }
     private static final String storage_permission = "storage_permission";

    public static void setStoragePermission(Context context, int permission) {
        getPrefs(context).edit().putInt(storage_permission, permission).commit();
    }

    public static int getStoragePermission(Context context) {
        return getPrefs(context).getInt(storage_permission, 0);
    }

    private static final String splash2_interval = "splash2Interval";

    public static void setSplash2Interval(Context context, int interval) {
        getPrefs(context).edit().putInt(splash2_interval, interval).commit();
    }

    public static int getSplash2Interval(Context context) {
        // Defaults to 5 when unset.
        return getPrefs(context).getInt(splash2_interval, 5);
    }

    private static final String splash_count = "splashcount";

    public static long getSplashCount(Context context) {
        return getPrefs(context).getLong(splash_count, 0L);
    }

    // Counts splash shows up to a small cap; the first one also records the install time
    public static void incrementSplashCount(Context context) {
        long count = getSplashCount(context);
        // Writes only while the stored count is 3 or less, so the value stops at 4: 0 becomes 1, 3
        // becomes 4, and at 4 nothing is written.
        if (count <= 3L) {
            getPrefs(context).edit().putLong(splash_count, 1L + count).commit();
            // Only the very first increment stamps the install time, so later calls never move it.
            if (count == 0L) {
                setInstallTime(context);
            }
        }
    }

    private static final String install_time = "installtime";

    public static long getInstallTime(Context context) {
        // With no stored time this returns the current clock, so callers see zero elapsed time
        // until incrementSplashCount or setInstallTime records one.
        return getPrefs(context).getLong(install_time, System.currentTimeMillis());
    }

    public static void setInstallTime(Context context) {
        getPrefs(context).edit().putLong(install_time, System.currentTimeMillis()).commit();
    }

    private static final String theGxbVersion = "theGxbVersion";

    public static String getGxbVersion(Context context) {
        return getPrefs(context).getString(theGxbVersion, "");
    }

    public static void setGxbVersion(Context context, String version) {
        // Follows the same pattern as setRecordUserAction: an empty value removes the key, but
        // only when a value exists.
        if (TextUtils.isEmpty(version)) {
            if (!TextUtils.isEmpty(getGxbVersion(context)))
                getPrefs(context).edit().remove("theGxbVersion").apply();
        } else
            getPrefs(context).edit().putString(theGxbVersion, version).apply();

    }

    private static final String enabledAbp = "enabledAbp";

    public static boolean isAbpEnabled(Context context) {
        // Defaults to true, so the feature stays on until it is switched off explicitly.
        return getPrefs(context).getBoolean(enabledAbp, true);
    }

    public static void setAbpEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(enabledAbp, enabled).apply();
    }

    private static final String autotranscodeblockdomain = "autotranscodeblockdomain";
    private static final String injectyljs = "injectyljs";

    public static void setInjectYlJs(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            // Only "0" stores false; any other non-empty text, such as "1", stores true, and an
            // empty value leaves the flag unchanged.
            getPrefs(context).edit().putBoolean(injectyljs, !value.equals("0")).commit();
        }
    }


    private static final String baidusearchkeywordfilterconfig = "baidusearchkeywordfilterconfig";

    public static void setBaiduSearchKeywordFilterConfig(Context context, String config) {
        getPrefs(context).edit().putString(baidusearchkeywordfilterconfig, config).commit();
    }

    public static void setAutoTranscodeBlockDomain(Context context, String domain, boolean block) {

        // Normalizing through ActivityStateUtil.normalizeDomain keeps add and remove working on
        // the same stored form of a domain.
        domain = ActivityStateUtil.normalizeDomain(domain);
        ArrayList<String> blockDomains = getAutoTranscodeBlockDomains(context);
        if (block) {
            // The contains check keeps the list free of duplicates when the same domain is blocked
            // twice.
            if (!blockDomains.contains(domain))
                blockDomains.add(domain);
        } else {
            // Removes the first equal entry; unblocking a domain that is absent leaves the list
            // unchanged.
            blockDomains.remove(domain);
        }
        String joined = "";
        try {
            // Joins with commas, so [a.com, b.com] becomes "a.com,b.com"; an empty list becomes
            // "", which the getter reads back as an empty list.
            joined = StringUtils.join(blockDomains, ",");
        } catch (Throwable e) {
            // If the library join throws anything, the same string is built by hand: each entry
            // gets a trailing comma and the last comma is cut off.
            for (int i = 0; i < blockDomains.size(); i++) {
                joined += blockDomains.get(i) + ",";
            }
            if (!TextUtils.isEmpty(joined))
                joined = joined.substring(0, joined.length() - 1);
        }
        getPrefs(context).edit().putString(autotranscodeblockdomain, joined).commit();
    }

    public static ArrayList<String> getAutoTranscodeBlockDomains(Context context) {
        String stored = getPrefs(context).getString(autotranscodeblockdomain, "");
        if (!TextUtils.isEmpty(stored)) {
            // Returns a fresh mutable list, so setAutoTranscodeBlockDomain can add to it or remove
            // from it before writing it back.
            return new ArrayList<>(Arrays.asList(stored.split(",")));
        }
        return new ArrayList<>();
    }

    public static boolean containsBlockDomain(Context context, String domain) {
        ArrayList<String> blockDomains = getAutoTranscodeBlockDomains(context);
        // Compares the argument as given, without normalizeDomain, so it matches only entries
        // stored in exactly that form.
        return blockDomains.contains(domain);
    }

    /**
     * Decides whether a video ad may show now and, if so, counts it: a second config field of "0"
     * blocks outright, and otherwise the day's counter is compared with the third field as a daily
     * cap.
     */
    public static boolean checkAndCountVideoShow(Context context) {
        try {
            String[] configs = AdConfigPrefs.getNovelAndVideoAdConfig(context);
            if (configs[1].equals("0"))
                return false;


            // The key carries the local date, so the count restarts each calendar day; with the
            // default cap of 10, the tenth call of a day stores 10 and returns true, and the
            // eleventh returns false.
            String day = "videoshow_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
            int shownToday = getPrefs(context).getInt(day, 0);
            if (shownToday >= Integer.parseInt(configs[2])) {
                return false;
            } else {
                getPrefs(context).edit().putInt(day, shownToday + 1).commit();
            }
        } catch (Exception e) {
        }
        // Reached after any swallowed exception too, such as a config with fewer than three fields
        // or a non-numeric cap, so those cases allow the ad.
        return true;
    }

    /**
     * Reads any key from the shared "config" file, including keys that have no dedicated accessor.
     */
    public static String getString(Context context, String name, String defaultValue) {
        return getPrefs(context).getString(name, defaultValue);
    }

    public static void setReviewPassed(Context context, String version) {
        // Writes "1" under "ReviewState" followed by the version, which is the key
        // AppPrefs.getReviewState reads for the installed version name.
        getPrefs(context).edit().putString("ReviewState" + version, "1").commit();
    }

    /**
     * AppPrefs opens the same file name, so both classes read and write one set of keys.
     */
    private static final String PREFS_NAME = "config";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app; the platform caches the instance per file
        // name, so calling this on every access does not reread the file each time.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
