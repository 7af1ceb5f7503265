/*
 * Keeps the browser's settings and counters in the private "config" shared-preferences file behind
 * one lazily created instance, and holds several site JSON arrays in memory only. Each setter
 * opens an editor and commits synchronously, so the value is on disk when the call returns. The
 * methods that take a Context call ensurePrefs first, which opens the same file only if the
 * preferences handle is still null. Getters fall back to fixed defaults when a key was never
 * written.
 */
package com.cy.browser.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cy.browser.BrowserApplication;
import com.cy.browser.utils.DomainConfig;

import org.json.JSONArray;

public class ConfigPrefs {
    private SharedPreferences sp;
    /**
     * Created on the first getInstance call. The constructor relies on
     * BrowserApplication.getInstance() already returning the running application.
     */
    private static ConfigPrefs instance;
    private String whitelistKey = "whitelist_hwz";//黑白名单
    private String blacklistKey = "blacklist_hwz";
    /**
     * The site arrays live only on this object and are never written to preferences, so each stays
     * null until its setter runs in the current process.
     */
    private JSONArray siteImages;
    private JSONArray siteIds;
    private JSONArray siteUrls;
    private JSONArray siteKeys;
    private JSONArray siteTitles;

    private ConfigPrefs() {
        if (sp == null) {
            sp = BrowserApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
    }

    public static ConfigPrefs getInstance() {
        if (instance == null) {
            instance = new ConfigPrefs();
        }
        return instance;
    }

    /**
     * Reads 0 until setSettingNumber has stored a value.
     */
    public int getSettingNumber() {
        return sp.getInt("settingnumber_key", 0);
    }

    public void setSettingNumber(int number) {
        Editor editor = sp.edit();
        editor.putInt("settingnumber_key", number);
        editor.commit();
    }

    public long getAppDefNumber() {
        return sp.getLong("app_def_number_key", 0);
    }

    public void setAppDefNumber(long number) {
        Editor editor = sp.edit();
        editor.putLong("app_def_number_key", number);
        editor.commit();
    }

    /**
     * Reads the stored count, adds one and writes it back. A missing key reads as 0, so the first
     * call stores 1.
     */
    public void incrementAppDefNumber() {
        long runNumber = getAppDefNumber() + 1;
        Editor editor = sp.edit();
        editor.putLong("app_def_number_key", runNumber);
        editor.commit();
    }

    public long getAppRunNumber() {
        return sp.getLong("app_run_number_key", 0);
    }

    public long getAppNewRunNumber() {
        return sp.getLong("app_new_run_number_key", 0);
    }

    /**
     * Resets to 1 rather than 0, so the next incrementAppNewRunNumber after a reset stores 2.
     */
    public void resetAppNewRunNumber() {
        Editor editor = sp.edit();
        editor.putLong("app_new_run_number_key", 1);
        editor.commit();
    }


    public void incrementAppNewRunNumber() {
        long runNumber = getAppNewRunNumber() + 1;
        Editor editor = sp.edit();
        editor.putLong("app_new_run_number_key", runNumber);
        editor.commit();
    }

    public void incrementAppRunNumber() {
        long runNumber = getAppRunNumber() + 1;
        Editor editor = sp.edit();
        editor.putLong("app_run_number_key", runNumber);
        editor.commit();
    }

    /**
     * Defaults to the first entry of DomainConfig.validDomains until "validdomain" is written, for
     * example through putStringDirect or setString.
     */
    public String getValidDomain() {
        return sp.getString("validdomain", DomainConfig.validDomains[0]);
    }

    public String getGameDomain() {
        return sp.getString("gamedomain", "h5.games.example");
    }

    /**
     * Stores the caller's array reference as it is, so later changes the caller makes to that
     * array show through getSiteIds.
     */
    public void setSiteIds(JSONArray siteIds) {
        this.siteIds = siteIds;
    }

    public JSONArray getSiteIds() {
        return this.siteIds;
    }


    public void setSiteImages(JSONArray siteImages) {
        this.siteImages = siteImages;
    }
    public JSONArray getSiteImages() {
        return this.siteImages;
    }

    public void setSiteUrls(JSONArray siteUrls) {
        this.siteUrls = siteUrls;
    }

    public JSONArray getSiteUrls() {
        return this.siteUrls;
    }

    public void setSiteKeys(JSONArray siteKeys) {
        this.siteKeys = siteKeys;
    }

    public JSONArray getSiteKeys() {
        return siteKeys;
    }

    public void setSiteTitles(JSONArray siteTitles){
        this.siteTitles = siteTitles;
    }

    public JSONArray getSiteTitles(){
        return this.siteTitles;
    }


    public void setString(String key, String value) {
        appendKeyValue(key, value, false);
    }


    public String getString(String key, String def) {
        return sp.getString(key, def);
    }


    /**
     * With append set, adds value plus a trailing comma to the stored string, so "a," plus "b"
     * becomes "a,b,", and a missing key starts from "". Without append, the stored string is
     * replaced by value.
     */
    public void appendKeyValue(String key, String value, boolean append) {
        String result = null;
        if (append) {
            result = this.getString(key, "");
            result += value + ",";
        } else {
            result = value;
        }

        Editor editor = sp.edit();
        editor.putString(key, result);
        editor.commit();

    }

    /**
     * Has the same effect as setString: it overwrites the key and commits.
     */
    public void putStringDirect(String key, String value) {
        Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean hasChangedSearchEngine(Context con) {
        ensurePrefs(con);
        return sp.getBoolean("hasChangeSearchEngine", false);
    }

    /**
     * Writes the flag read by hasChangedSearchEngine, which defaults to false when unset.
     */
    public void setHasChangeSearchEngine(Context con, boolean hasChanged) {
        ensurePrefs(con);
        Editor editor = sp.edit();
        editor.putBoolean("hasChangeSearchEngine", hasChanged);
        editor.commit();
    }

    public void setDefaultSearchUrl(Context con, String url) {
        ensurePrefs(con);
        Editor editor = sp.edit();
        editor.putString("defaultsearchurl", url);
        editor.commit();
    }


    public void setBaiduSearchUrl(Context con, String url) {
        ensurePrefs(con);
        Editor editor = sp.edit();
        editor.putString("baidusearchurl", url);
        editor.commit();
    }

    public void setSougouSearchUrl(Context con, String url) {
        ensurePrefs(con);
        Editor editor = sp.edit();
        editor.putString("sougousearchurl", url);
        editor.commit();
    }


    public String getDefaultSearchUrl(Context con) {
        ensurePrefs(con);
        return sp.getString("defaultsearchurl", "https://m.baidu.com/s?from=YOUR_BAIDU_FROM_ID&word=");
    }


    public String getBaiduSearchUrl(Context con) {
        ensurePrefs(con);
        return sp.getString("baidusearchurl", "https://m.baidu.com/s?from=YOUR_BAIDU_FROM_ID&word=");
    }


    /**
     * The default is built from getBaiduSearchUrl plus a fixed encoded suffix. While "bdfilmurl"
     * is unset, storing a new "baidusearchurl" therefore also changes this result.
     */
    public String getBdFilmUrl(Context con) {
        return sp.getString("bdfilmurl", getInstance().getBaiduSearchUrl(con) + "%E7%94%B5%E5%BD%B1");
    }

    public String getSougouSearchUrl(Context con) {
        ensurePrefs(con);
        return sp.getString("sougousearchurl", "https://wap.sogou.com/web/sl?bid=YOUR_SOGOU_BID&keyword=");
    }

    public String getOpGirlOtherUrl() {
        return sp.getString("opgirlotherurl", "https://m.baidu.com/sf/vsearch?pd=image_content&atn=page&word=%E7%BE%8E%E5%A5%B3");
    }

    /**
     * Opens the "config" file only when sp is still null; otherwise the given context is ignored.
     */
    public void ensurePrefs(Context con) {
        if (sp == null) {
            sp = con.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
    }


    public String getItaobaoLink() {
        return sp.getString("itaobaolink", "");
    }


    public int getMarketCommentState() {
        return sp.getInt("marketcomment_state", 0);
    }

    public void setMarketCommentState(int state) {
        Editor editor = sp.edit();
        editor.putInt("marketcomment_state", state);
        editor.commit();
    }

    /**
     * The stored flag defaults to true, so the first toggle writes false.
     */
    public void togglePushNewGameNews() {
        Editor editor = sp.edit();
        editor.putBoolean("push_new_game_news", !sp.getBoolean("push_new_game_news", true));
        editor.commit();
    }


    /**
     * Stores the installed package's versionCode. If the package lookup throws
     * NameNotFoundException, nothing is written and the old value stays.
     */
    public void updateVersionCode(Context con) {
        try {
            ensurePrefs(con);
            PackageManager manager = con.getPackageManager();
            PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
            int version = info.versionCode;
            Editor editor = sp.edit();
            editor.putInt("versioncode", version);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Returns 0 until updateVersionCode has succeeded once.
     */
    public int getVersionCode(Context con) {
        ensurePrefs(con);
        return sp.getInt("versioncode", 0);
    }



}
