/*
 * Persists the app's settings, flags and counters in one private preferences file named "config",
 * each value behind static methods keyed by a fixed string. Each getter supplies its own default
 * for a key never written, such as 100 for font size, true for most show flags and -1 for
 * orientation and full-screen positions. Setters either commit synchronously or apply
 * asynchronously, and in both cases the next getter sees the new value at once. A few methods
 * combine steps: the counters read and write back, the review-state key is built from a version
 * name, and per-domain login data is kept as one JSON object that Gson reads, changes and rewrites
 * whole. The class holds no state of its own; everything goes through the Context passed to each
 * call.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and shares only the preferences file, so each call needs a Context. The
 * getter and setter of a pair must use the same key string, or the value always reads back as its
 * default.
 */
public class ConfigPrefs {


    /**
     * The framework caches the instance per file name, so calling this on every access does not
     * reopen the file.
     */
    private static SharedPreferences getSharedPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable and writable only by this app.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * 返回屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Returns 360 until setScreenWidth has stored a measured width.
        return getSharedPrefs(context).getInt("ScreenWidth_int", 360);
    }

    /**
     * 设置屏幕宽度
     */
    public static void setScreenWidth(Context context, int screenWidth) {
        // commit writes to disk on the calling thread and returns a success flag, which is ignored
        // here. The in-memory value is updated before the write, so a getter right after sees it
        // even if the disk write fails.
        getSharedPrefs(context).edit().putInt("ScreenWidth_int", screenWidth)
                .commit();
    }

    /**
     * ua请求状态，默认为1
     */
    public static int getUaStatus(Context context) {
        // Returns 1 when no status has been stored.
        return getSharedPrefs(context).getInt("name_ua_status", 1);
    }

    public static void setUaStatus(Context context, int status) {
        getSharedPrefs(context).edit().putInt("name_ua_status", status)
                .commit();
    }

    /**
     * 返回当前选择的城市
     */
    public static String getCurrentChoiceCity(Context context) {
        // The empty-string default lets callers test with isEmpty instead of checking for null.
        return getSharedPrefs(context).getString("name_current_choice_city", "");
    }

    /**
     * 设置当前选择的城市
     */
    public static void setCurrentChoiceCity(Context context, String city) {
        // Passing a null city removes the key, after which the getter returns the empty default
        // again.
        getSharedPrefs(context).edit().putString("name_current_choice_city", city)
                .commit();
    }

    /**
     * 返回App版本号
     */
    public static int getVersionCodeApp(Context context) {
        // Returns 0 until setVersionCodeApp has stored a code.
        return getSharedPrefs(context).getInt("VersionCode_app", 0);
    }

    public static void setVersionCodeApp(Context context, int versionCodeApp) {
        getSharedPrefs(context).edit().putInt("VersionCode_app", versionCodeApp)
                .commit();
    }

    /**
     * 天气数据的时间
     */
    public static long getWeatherTime(Context context) {
        // Returns 0 when no weather time was ever stored.
        return getSharedPrefs(context).getLong("weather_time", 0L);
    }

    public static void setWeatherTime(Context context, long weatherTime) {
        getSharedPrefs(context).edit().putLong("weather_time", weatherTime)
                .commit();
    }


    /**
     * 上次退出时间
     */
    public static long getPauseTime(Context context) {
        // Holds System.currentTimeMillis() from setPauseTimeNow, or 0 after clearPauseTime or on
        // first run.
        return getSharedPrefs(context).getLong("name_pausetime", 0L);
    }

    /**
     * 清除上次退出时间
     */
    public static void clearPauseTime(Context context) {
        // apply updates memory at once and writes to disk in the background, with no result
        // returned.
        getSharedPrefs(context).edit().putLong("name_pausetime", 0L).apply();
    }

    public static void setPauseTimeNow(Context context) {
        // A caller working out elapsed time subtracts this from the current time. After a clear
        // the stored 0 makes that difference the whole epoch time, so 0 should be treated as "no
        // pause recorded".
        getSharedPrefs(context).edit().putLong("name_pausetime", System.currentTimeMillis()).apply();
    }


    /**
     * 返回用户Id
     */
    public static String getUserId(Context context) {
        // The default is the string "0", not null, unlike getUsername and getUserIcon.
        return getSharedPrefs(context).getString("name_userid_sp", "0");
    }

    /**
     * 设置用户Id
     */
    public static void setUserId(Context context, String value) {
        getSharedPrefs(context).edit().putString("name_userid_sp", value).commit();
    }

    /**
     * 返回 用户登录方式
     */
    public static int getUserLoginType(Context context) {
        // Returns 0 when no login type has been stored.
        return getSharedPrefs(context).getInt("name_userlogintype_sp", 0);
    }

    /**
     * 设置用户登录方式
     */
    public static void setUserLoginType(Context context, int value) {
        getSharedPrefs(context).edit().putInt("name_userlogintype_sp", value).commit();
    }


    /**
     * 返回用户UserName
     */
    public static String getUsername(Context context) {
        // Returns null when nothing is stored, so callers must check for null before use.
        return getSharedPrefs(context).getString("name_username_sp", null);
    }

    /**
     * 设置用户UserName
     */
    public static void setUsername(Context context, String value) {
        // A null value removes the key, and getUsername then returns null again.
        getSharedPrefs(context).edit().putString("name_username_sp", value).commit();
    }

    /**
     * 返回用户UserIcon
     */
    public static String getUserIcon(Context context) {
        return getSharedPrefs(context).getString("name_usericon_sp", null);
    }

    /**
     * 设置用户UserIcon
     */
    public static void setUserIcon(Context context, String value) {
        getSharedPrefs(context).edit().putString("name_usericon_sp", value).commit();
    }

    public static void setUserIsPost(Context context, boolean value) {
        // Writes under name_userispost_sp with commit.
        getSharedPrefs(context).edit().putBoolean("name_userispost_sp", value).commit();
    }

    /**
     * 返回是否显示广告
     */
    public static boolean getIsShowAd(Context context) {
        // Defaults to true, so ads count as enabled until set off.
        return getSharedPrefs(context).getBoolean("name_isshowad_sp", true);
    }

    /**
     * 设置是否显示广告
     */
    public static void setIsShowAd(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("name_isshowad_sp", value).commit();
    }


    /**
     * 设置文本大小
     */
    public static void setFontSize(Context context, int value) {
        getSharedPrefs(context).edit().putInt("fontsize", value).commit();
    }


    /**
     * 获取文本大小
     *
     * @return 默认为100
     */
    public static int getFontSize(Context context) {
        // Returns 100 when the user never changed the size.
        return getSharedPrefs(context).getInt("fontsize", 100);
    }


    /**
     * 获取网站的ListUrls
     */
    public static String getWebUrls(Context context) {
        // The default string is returned until setWebUrls has stored a value.
        return getSharedPrefs(context).getString("getWebUrls", "^file:///android_asset/home/custompage.html");
    }

    /**
     * 设置网站的ListUrls
     */
    public static void setWebUrls(Context context, String urls) {
        // Replaces the whole stored string; nothing is merged with the old value.
        getSharedPrefs(context).edit().putString("getWebUrls", urls).commit();
    }


    /**
     * 是否允许恢复标签页
     */
    public static boolean getRestoreWebView(Context context) {
        // Defaults to true, so tab restoring is allowed until turned off.
        return getSharedPrefs(context).getBoolean("restorewebview", true);
    }

    /**
     * 设置标签页是否能恢复
     */
    public static void setRestoreWebView(Context context, boolean restore) {
        getSharedPrefs(context).edit().putBoolean("restorewebview", restore)
                .commit();
    }

    /**
     * 记录打开标签页个数
     */
    public static void setTabCount(Context context, int num) {
        getSharedPrefs(context).edit().putInt("getTabCount", num)
                .commit();
    }

    /**
     * 返回打开标签页个数
     */
    public static int getTabCount(Context context) {
        // Returns 0 before any tab count was recorded.
        return getSharedPrefs(context).getInt("getTabCount", 0);
    }

    /**
     * 代表新闻显示的状态
     */
    public static void setShowNewsBo(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("name_setting_show_news_bo", value).commit();
    }

    public static boolean getShowNewsBo(Context context) {
        // The news, book, game and push flags all default to true, so those sections show until
        // turned off.
        return getSharedPrefs(context).getBoolean("name_setting_show_news_bo", true);
    }

    /**
     * 代表推荐书籍显示的状态
     */
    public static void setShowBookBo(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("name_setting_show_book_bo", value).commit();
    }

    public static boolean getShowBookBo(Context context) {
        return getSharedPrefs(context).getBoolean("name_setting_show_book_bo", true);
    }

    /**
     * 代表游戏显示的状态
     */
    public static void setShowGameBo(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("name_setting_show_game_bo", value).commit();
    }

    public static boolean getShowGameBo(Context context) {
        return getSharedPrefs(context).getBoolean("name_setting_show_game_bo", true);
    }

    /**
     * 下载目录位置，默认为2
     */
    public static void setDownloadPosition(Context context, int value) {
        getSharedPrefs(context).edit().putInt("download_position", value).commit();
    }

    public static int getDownloadPosition(Context context) {
        // Returns 2 when no download location was chosen.
        return getSharedPrefs(context).getInt("download_position", 2);
    }

    /**
     * 新用户新闻标记
     */
    public static void setIsNewUserNews(Context context, boolean value) {
        // Uses apply, so the flag is in memory at once but reaches disk later.
        getSharedPrefs(context).edit().putBoolean("ISNEWUSERNEWS", value)
                .apply();
    }

    /**
     * 新用户新闻标记
     */
    public static boolean getIsNewUserNews(Context context) {
        return getSharedPrefs(context).getBoolean("ISNEWUSERNEWS", false);
    }

    /**
     * 代表消息推送显示的状态
     */
    public static void setShowPushBo(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("name_setting_show_push_bo", value).commit();
    }

    public static boolean getShowPushBo(Context context) {
        return getSharedPrefs(context).getBoolean("name_setting_show_push_bo", true);
    }

    /**
     * 返回可否建议反馈
     */
    public static boolean getFeedback(final Context context) {
        // Defaults to false until setFeedback stores true.
        return getSharedPrefs(context).getBoolean("name_feedback", false);
    }

    public static void setFeedback(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("name_feedback", value).commit();
    }

    /**
     * 返回是否可以上传评论
     */
    public static boolean getWhetherHwComment(Context context) {
        // Its setter further down uses apply, while most other setters here use commit.
        return getSharedPrefs(context).getBoolean("whether_hw_comment", false);
    }

    /**
     * 返回上一次评论的时间
     */
    public static String getCommentDate(Context context) {
        // The date is kept as a string, with "0" when none was stored.
        return getSharedPrefs(context).getString("comment_date", "0");
    }

    public static void setCommentDate(Context context, String commentDate) {
        getSharedPrefs(context).edit().putString("comment_date", commentDate).commit();
    }

    /**
     * 黑夜模式下运行记数
     */
    public static int getRunNumNight(Context context) {
        // Returns 0 before any night-mode run count was stored.
        return getSharedPrefs(context).getInt("runNum_night", 0);
    }

    public static void setRunNumNight(Context context, int runNum) {
        getSharedPrefs(context).edit().putInt("runNum_night", runNum).commit();
    }

    /**
     * 返回黑夜模式下上一次评论的时间
     */
    public static String getCommentDateNight(Context context) {
        return getSharedPrefs(context).getString("comment_date_night", "0");
    }

    public static void setCommentDateNight(Context context, String commentDate) {
        getSharedPrefs(context).edit().putString("comment_date_night", commentDate).commit();
    }

    /**
     * 黑夜模式下对话框显示次数
     */
    public static int getDialogTimesNight(Context context) {
        return getSharedPrefs(context).getInt("dialog_times_night", 0);
    }

    public static void incrementDialogTimesNight(Context context) {
        // Reads the current count and writes it back plus one, e.g. a stored 4 becomes 5, and an
        // unset key (0) becomes 1.
        getSharedPrefs(context).edit().putInt("dialog_times_night", getDialogTimesNight(context) + 1).commit();
    }

    /**
     * 保存String类型数据，如果不存在，添加新内容
     */
    public static void putStringByKey(Context context, String key, String value) {
        // Overwrites any existing value for the key. If that key already holds a non-string value,
        // the typed getter for it throws ClassCastException on its next read.
        getSharedPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * 返回String类型数据
     *
     * @return 不存在时返回de
     */
    public static String getStringByKey(Context context, String key, String defaultValue) {
        // defaultValue may be null, in which case a missing key yields null.
        return getSharedPrefs(context).getString(key, defaultValue);
    }

    /**
     * 返回String类型数据
     *
     * @return 不存在时返回空字符串
     */
    public static String getStringOrEmpty(Context context, String key) {
        // Never returns null for a missing key, because the empty string is the default.
        return getStringByKey(context, key, "");
    }

    /**
     * 可否用户评论
     */
    public static void setHasComment(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("hasComment", value).commit();
    }

    public static boolean getHasComment(Context context) {
        // Defaults to false until setHasComment stores true.
        return getSharedPrefs(context).getBoolean("hasComment", false);
    }

    public static void setWhetherHwComment(Context context, boolean value) {
        // Same key as getWhetherHwComment, but written with apply rather than commit.
        getSharedPrefs(context).edit().putBoolean("whether_hw_comment", value).apply();
    }

    /**
     * 复制内容
     */
    public static String getCopyContent(Context context) {
        // Returns the empty string when nothing was copied.
        return getSharedPrefs(context).getString("name_copy_content", "");
    }

    public static void setCopyContent(Context context, String content) {
        getSharedPrefs(context).edit().putString("name_copy_content", content).commit();
    }

    /**
     * 是否开启翻译
     */
    public static boolean getOpenTranslateType(Context context) {
        // Translation is off by default.
        return getSharedPrefs(context).getBoolean("OPEN_TRANSLATE_TYPE", false);
    }

    public static void setOpenTranslateType(Context context, boolean openTranslate) {
        getSharedPrefs(context).edit().putBoolean("OPEN_TRANSLATE_TYPE", openTranslate).commit();
    }

    /**
     * 记录当前城市
     */
    public static void setSpCurrentCity(Context context, String spCurrentCity) {
        // Writes sp_currentcity, a key separate from name_current_choice_city used by
        // get/setCurrentChoiceCity, so the two methods do not affect each other.
        getSharedPrefs(context).edit().putString("sp_currentcity", spCurrentCity).commit();
    }

    public static int getSysWidth(Context context) {
        // Returns 0 when unset, and is kept apart from ScreenWidth_int, whose default is 360.
        return getSharedPrefs(context).getInt("sys_width", 0);
    }

    public static void setSysWidth(Context context, int sysWidth) {
        getSharedPrefs(context).edit().putInt("sys_width", sysWidth).commit();
    }

    public static void setSysHeight(Context context, int sysHeight) {
        // Stores the height under sys_height.
        getSharedPrefs(context).edit().putInt("sys_height", sysHeight).commit();
    }

    /**
     * 返回当前位置
     */
    public static int getCurrentPosition(Context context) {
        // Returns 0 when no position was stored.
        return getSharedPrefs(context).getInt("getCurrentPosition", 0);
    }

    public static void setCurrentPosition(Context context, int currentPosition) {
        getSharedPrefs(context).edit().putInt("getCurrentPosition", currentPosition).commit();
    }

    /**
     * 图片提示状态
     */
    public static boolean getShowImgNotice(Context context) {
        return getSharedPrefs(context).getBoolean("show_img_notice", false);
    }

    public static void setShowImgNotice(Context context, boolean showImgNotice) {
        getSharedPrefs(context).edit().putBoolean("show_img_notice", showImgNotice).commit();
    }

    /**
     * 下载提示状态
     */
    public static boolean getShowDownloadNotice(Context context) {
        return getSharedPrefs(context).getBoolean("show_download_notice", false);
    }

    public static void setShowDownloadNotice(Context context, boolean showDownloadNotice) {
        getSharedPrefs(context).edit().putBoolean("show_download_notice", showDownloadNotice).commit();
    }

    public static String getNameSugMd5(Context context) {
        // Reads the key that setSugMd5 writes, returning the empty string until it has run.
        return getSharedPrefs(context).getString("name_sug_md5", "");
    }

    public static void setSugMd5(Context context, String nameSug) {
        getSharedPrefs(context).edit().putString("name_sug_md5", nameSug).commit();
    }

    /**
     * value为0时清零，否则记数加一
     */
    public static void updateSaveFictionNum(Context context, int value) {
        // Zero resets the count. Any other value, including a negative one, only adds one, so
        // value 5 turns a stored 3 into 4, not 8.
        if (value == 0) {
            getSharedPrefs(context).edit().putInt("save_fiction_num",
                    0).apply();
        } else {
            // Reads first so the increment builds on the stored count; an unset key counts as 0.
            int num = getSaveFictionNum(context);
            getSharedPrefs(context).edit().putInt("save_fiction_num",
                    num + 1).apply();
        }
    }

    public static int getSaveFictionNum(Context context) {
        return getSharedPrefs(context).getInt("save_fiction_num", 0);
    }

    /**
     * value为0时清零，否则记数加一
     */
    public static void updateSaveWatchTvNum(Context context, int value) {
        // Same rule as updateSaveFictionNum: 0 clears, and anything else adds exactly one.
        if (value == 0) {
            getSharedPrefs(context).edit().putInt("save_watchtv_num",
                    0).apply();
        } else {
            int num = getSaveWatchTvNum(context);
            getSharedPrefs(context).edit().putInt("save_watchtv_num",
                    num + 1).apply();
        }
    }

    public static int getSaveWatchTvNum(Context context) {
        return getSharedPrefs(context).getInt("save_watchtv_num", 0);
    }

    /**
     * 记录搜索的记数
     */
    public static int getSaveSearchNum(Context context) {
        return getSharedPrefs(context).getInt("save_search_num", 0);
    }

    public static void updateSaveSearchNum(Context context, int value) {
        // Zero resets the search count; any other value adds one to it.
        if (value == 0) {
            getSharedPrefs(context).edit().putInt("save_search_num",
                    0).apply();
        } else {
            int num = getSaveSearchNum(context);
            getSharedPrefs(context).edit().putInt("save_search_num",
                    num + 1).apply();
        }
    }

    public static void setForwardBackSpeed(Context context, int forwardBackSpeed) {
        getSharedPrefs(context).edit().putInt("FORWARDBACKSPEED", forwardBackSpeed).apply();
    }

    public static int getForwardBackSpeed(Context context) {
        // Returns 1 when no speed was chosen.
        return getSharedPrefs(context).getInt("FORWARDBACKSPEED", 1);
    }

    /**
     * 记录标签页恢复状态
     */
    public static void setCanRestore(Context context, boolean canRestore) {
        getSharedPrefs(context).edit().putBoolean("getCanRestore", canRestore).commit();
    }

    public static boolean getCanRestore(Context context) {
        // Separate from restorewebview: this one defaults to false, that one to true.
        return getSharedPrefs(context).getBoolean("getCanRestore", false);
    }

    public static void setSpNoLocation(Context context, String spNoLocation) {
        // Stored with commit under spNoLocation.
        getSharedPrefs(context).edit().putString("spNoLocation", spNoLocation).commit();
    }

    /**
     * 记录运行日期
     */
    public static void setRunDate(Context context, String runDate) {
        getSharedPrefs(context).edit().putString("run_date", runDate).commit();
    }

    public static String getRunDate(Context context) {
        // The run date is a string, "0" when never recorded.
        return getSharedPrefs(context).getString("run_date", "0");
    }

    public static void setFullX(Context context, int value) {
        getSharedPrefs(context).edit().putInt("full_x", value).apply();
    }

    public static int getFullX(Context context) {
        // -1 means no x position has been saved; getFullY uses the same rule for y.
        return getSharedPrefs(context).getInt("full_x", -1);
    }

    public static void setFullY(Context context, int value) {
        getSharedPrefs(context).edit().putInt("full_y", value).apply();
    }

    public static int getFullY(Context context) {
        return getSharedPrefs(context).getInt("full_y", -1);
    }

    public static void setFullFirstOpen(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("full_firstOpen", value).commit();
    }

    public static boolean getFullFirstOpen(Context context) {
        // Defaults to false until setFullFirstOpen stores true.
        return getSharedPrefs(context).getBoolean("full_firstOpen", false);
    }

    /**
     * 清除缓存类型
     */
    public static void setClearCacheType(Context context, String clearCacheType) {
        getSharedPrefs(context).edit().putString("name_clear_cache_type", clearCacheType).commit();
    }

    public static String getClearCacheType(Context context) {
        // Returns the empty string when no cache-clear type was chosen.
        return getSharedPrefs(context).getString("name_clear_cache_type", "");
    }

    /**
     * 记录测试数
     */
    public static void setTestNum(Context context, int value) {
        getSharedPrefs(context).edit().putInt("getTestNum", value).commit();
    }

    public static int getTestNum(Context context) {
        // Returns -1 when no test number was stored.
        return getSharedPrefs(context).getInt("getTestNum", -1);
    }

    /**
     * 记录视频引导状态
     */
    public static void setVideoGuide(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean("video_guide", value).commit();
    }

    public static boolean getVideoGuide(Context context) {
        // Defaults to false until the guide flag is stored.
        return getSharedPrefs(context).getBoolean("video_guide", false);
    }

    /**
     * 记录书签recyclerView的位置
     */
    public static void setBookmarkRecyclerViewPosition(Context context, int position) {
        getSharedPrefs(context).edit().putInt("BOOKMARK_RECYCLERVIEW_POSTION", position).commit();
    }

    public static int getBookmarkRecyclerViewPosition(Context context) {
        // Returns 0, the first item, when no scroll position was saved.
        return getSharedPrefs(context).getInt("BOOKMARK_RECYCLERVIEW_POSTION", 0);
    }

    /**
     * 记录视频播放器未销毁状态
     */
    public static void setMyVideoPlayerNoDestroy(Context context, Boolean noDestroy) {
        // noDestroy must not be null, because unboxing it for putBoolean throws
        // NullPointerException.
        getSharedPrefs(context).edit().putBoolean("MYVIDEOPLAYERNODESTORY", noDestroy).commit();
    }

    public static Boolean getMyVideoPlayerNoDestroy(Context context) {
        // The primitive result is autoboxed, so this never returns null.
        return getSharedPrefs(context).getBoolean("MYVIDEOPLAYERNODESTORY", false);
    }


    /**
     * 设置获取用户存储权限状态
     */
    public static void setStoragePermissionState(Context context, boolean state) {
        // The storage, camera and location permission states are written with apply and default to
        // false.
        getSharedPrefs(context).edit().putBoolean("storage_permission_state", state).apply();
    }

    public static boolean getStoragePermissionState(Context context) {
        return getSharedPrefs(context).getBoolean("storage_permission_state", false);
    }

    /**
     * 设置用户是否手动拒绝获取存储权限
     */
    public static void setManualStoragePermission(Context context, boolean state) {
        getSharedPrefs(context).edit().putBoolean("manual_storage_permission", state).commit();
    }

    public static boolean getManualStoragePermission(Context context) {
        // Unlike the other permission flags, this one defaults to true.
        return getSharedPrefs(context).getBoolean("manual_storage_permission", true);
    }

    /**
     * 设置获取相机权限状态
     */
    public static void setCameraPermissionState(Context context, boolean state) {
        getSharedPrefs(context).edit().putBoolean("camera_permission_state", state).apply();
    }

    public static boolean getCameraPermissionState(Context context) {
        return getSharedPrefs(context).getBoolean("camera_permission_state", false);
    }

    /**
     * 设置获取地理位置权限状态
     */
    public static void setLocationPermissionState(Context context, boolean state) {
        getSharedPrefs(context).edit().putBoolean("location_permission_state", state).apply();
    }

    public static boolean getLocationPermissionState(Context context) {
        return getSharedPrefs(context).getBoolean("location_permission_state", false);
    }

    public static void setOriStatus(Context context, int oriStatus) {
        getSharedPrefs(context).edit().putInt("ori_status", oriStatus).commit();
    }

    public static int getOriStatus(Context context) {
        // Returns 1 when no orientation status was stored, which isOrientationFixed reads as not
        // fixed.
        return getSharedPrefs(context).getInt("ori_status", 1);
    }

    /**
     * An orientation other than 1 (follow the user) is fixed by the user.
     */
    public static boolean isOrientationFixed(Context context) {
        return getOriStatus(context) != 1;
    }

    /**
     * The orientation (ActivityInfo value) to go back to after video playback; -1 until saved.
     */
    public static void saveOrientation(Context context, int orientation) {
        getSharedPrefs(context).edit().putInt("saved_orientation", orientation).commit();
    }

    public static int getSavedOrientation(Context context) {
        return getSharedPrefs(context).getInt("saved_orientation", -1);
    }

    public static boolean isOrientationSaved(Context context) {
        // -1 marks "nothing saved", so saving -1 (the platform's unspecified orientation) reads
        // the same as never having saved.
        return getSavedOrientation(context) != -1;
    }

    /**
     * Whether back on the start page asks before leaving; on until set off.
     */
    public static boolean isExitDialogEnabled(Context context) {
        return getSharedPrefs(context).getBoolean("exit_dialog", true);
    }

    public static void setExitDialogEnabled(Context context, boolean enabled) {
        getSharedPrefs(context).edit().putBoolean("exit_dialog", enabled).commit();
    }

    /**
     * Whether a long press on a link shows its menu; on until set off.
     */
    public static boolean isLinkMenuEnabled(Context context) {
        return getSharedPrefs(context).getBoolean("link_menu", true);
    }

    /**
     * 将指定版本的审核状态标记为1
     */
    public static void markReviewState(Context context, String versionName) {
        // The key is "ReviewState" plus the name as given, e.g. "2.1" gives ReviewState2.1. An
        // empty name is not resolved here, unlike in getReviewState, so it writes the bare key
        // "ReviewState".
        getSharedPrefs(context).edit().putString("ReviewState" + versionName, "1").commit();
    }

    public static boolean isReviewPassed(Context context) {
        // Passing the empty string makes getReviewState look up the installed app's own version.
        return getReviewState(context, "").equals("1");
    }

    /**
     * versionName为空时使用当前App的版本名
     */
    public static String getReviewState(Context context, String versionName) {
        // Only the empty string triggers the lookup; null or any other name is used as it is.
        if ("".equals(versionName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Flag 0 asks for the basic package info only.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // A null versionName would be concatenated as the text "null" in the key below.
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // On failure versionName stays empty, and the read falls back to the bare key
                // "ReviewState".
                e.printStackTrace();
            }
        }
        // Returns "0" for any version never marked, so isReviewPassed is false for it.
        return getSharedPrefs(context).getString("ReviewState" + versionName, "0");
    }

    public static void setIsHavePermission(Context context, boolean isHavePermission) {
        getSharedPrefs(context).edit().putBoolean("is_have_permission", isHavePermission).apply();
    }

    public static boolean getIsHavePermission(Context context) {
        // Defaults to false until setIsHavePermission stores true.
        return getSharedPrefs(context).getBoolean("is_have_permission", false);
    }


    public static void setNameVersionInt(Context context, boolean enabled) {
        getSharedPrefs(context).edit().putBoolean("name_version_int", enabled).commit();
    }

    public static boolean getNameVersionInt(Context context) {
        // Defaults to true.
        return getSharedPrefs(context).getBoolean("name_version_int", true);
    }


    /**
     * 设置是否是全屏播放
     */
    public static void setIsFullscreen(Context context, boolean isFullscreen) {
        getSharedPrefs(context).edit().putBoolean("name_isfullscreen_sp", isFullscreen).commit();
    }

    public static boolean getIsFullscreen(Context context) {
        // Returns false until full-screen playback is recorded.
        return getSharedPrefs(context).getBoolean("name_isfullscreen_sp", false);
    }


    /**
     * 夜间模式颜色值，默认为92
     */
    public static int getNightBrightness(Context context) {
        // Returns 92 when the user never changed the night level.
        return getSharedPrefs(context).getInt("name_nightcolor_md5", 92);
    }

    public static void setNightBrightness(Context context, int level) {
        getSharedPrefs(context).edit().putInt("name_nightcolor_md5", level).commit();
    }

    public static boolean getSettingNoNotice(Context context) {
        // Defaults to true.
        return getSharedPrefs(context).getBoolean("name_setting_no_notice", true);
    }

    public static void setSettingNoNotice(Context context, boolean noNotice) {
        getSharedPrefs(context).edit().putBoolean("name_setting_no_notice", noNotice).commit();
    }

    public static void setCanZoom(Context context, boolean canzoom) {
        getSharedPrefs(context).edit().putBoolean("canzoomp", canzoom).commit();
    }

    public static boolean getCanZoom(Context context) {
        // Zoom is off until setCanZoom stores true.
        return getSharedPrefs(context).getBoolean("canzoomp", false);
    }

    /**
     * 存储Activity结束状态
     */
    public static void setActivityFinishState(Context context, Boolean activityFinishState) {
        getSharedPrefs(context).edit().putBoolean("ACTIVITYFINISHSTATE", activityFinishState).commit();
    }

    public static Boolean getActivityFinishState(Context context) {
        // Autoboxed from a primitive, so never null, with false as the default.
        return getSharedPrefs(context).getBoolean("ACTIVITYFINISHSTATE", false);
    }

    /**
     * 存储是否取消搜索选择框
     */
    public static void setCancelSearchDialog(Context context, boolean cancelDialog) {
        getSharedPrefs(context).edit().putBoolean("cancelsearchDialog", cancelDialog).apply();
    }

    public static Boolean getCancelSearchDialog(Context context) {
        // The search, player and novel dialog flags are written with apply and default to false.
        return getSharedPrefs(context).getBoolean("cancelsearchDialog", false);
    }

    /**
     * 存储是否取消视频选择框
     */
    public static void setCancelPlayerDialog(Context context, boolean cancelDialog) {
        getSharedPrefs(context).edit().putBoolean("cancelplayerDialog", cancelDialog).apply();
    }

    public static Boolean getCancelPlayerDialog(Context context) {
        return getSharedPrefs(context).getBoolean("cancelplayerDialog", false);
    }


    /**
     * 存储是否取消小说选择框
     */
    public static void setCancelNovelDialog(Context context, boolean cancelDialog) {
        getSharedPrefs(context).edit().putBoolean("cancelnoveldialog", cancelDialog).apply();
    }

    public static Boolean getCancelNovelDialog(Context context) {
        return getSharedPrefs(context).getBoolean("cancelnoveldialog", false);
    }

    public static Map<String, Map<String, String>> getDomainLoginInfo(Context context) {
        // A new Gson is built on each call; nothing is cached between calls.
        Gson gson = new Gson();
        Map<String, Map<String, String>> map = new HashMap<>();
        // All domains are stored together as one JSON object under a single key.
        String result = getSharedPrefs(context).getString("domain_logininfo", "");
        // The empty-string check matters because Gson returns null for empty input, and callers
        // would then get null instead of an empty map. map.getClass() passes only the raw HashMap
        // type, so the inner maps are built with no generic type information.
        if (!result.equals("")) map = gson.fromJson(result, map.getClass());
        return map;
    }

    public static Map<String, String> getDomainLoginMap(Context context, String domain) {
        // Returns null when the domain has no saved entry, or when nothing is stored at all.
        return getDomainLoginInfo(context).get(domain);
    }

    public static void saveDomainLoginInfo(Context context, String domain, Map<String, String> value) {
        Gson gson = new Gson();
        // Read-modify-write: the whole map is loaded, one domain is changed, and the whole map is
        // saved back.
        Map<String, Map<String, String>> map = getDomainLoginInfo(context);
        // put replaces any earlier entry for the same domain rather than merging the inner maps.
        map.put(domain, value);
        String result = gson.toJson(map);
        // Written with apply, but the in-memory value is already updated, so an immediate
        // getDomainLoginInfo sees the change.
        getSharedPrefs(context).edit().putString("domain_logininfo", result).apply();
    }

    public static void clearDomainLoginInfo(Context context) {
        // The empty string is the value getDomainLoginInfo treats as "no data", so after this it
        // returns an empty map.
        getSharedPrefs(context).edit().putString("domain_logininfo", "").apply();
    }
}
