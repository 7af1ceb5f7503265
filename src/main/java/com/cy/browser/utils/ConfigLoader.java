/*
 * Fetches remote app settings and applies them locally. fetchConfig builds a query from the
 * package, version, channel, last update time, review state, device, user agent and stored
 * position versions, then passes the reply to applyConfig. processConfigAsync parses that JSON on
 * TaskRunner's executor and writes search URLs, domains, position data and extra URLs into
 * preferences and the database. Unless the reply's timestamp is "0", it also downloads a zip,
 * unpacks it into the files directory and saves the timestamp as updatetime, which the next fetch
 * sends back. appVersion is shared: fetchConfig sets it and the worker reads it.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.cy.browser.BrowserApplication;
import com.cy.browser.db.AppInitializer;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    /**
     * Version name set by fetchConfig and read later on the worker thread when review state is
     * marked.
     */
    private static String appVersion = "";

    /**
     * Stores one position's lists in the database and saves its version under position<N>version,
     * which fetchConfig later reports in positioninfo. It does nothing when the key is absent, the
     * database is unavailable or the object has no title. Only the first version element is kept;
     * for example, position 4 with version ["12"] stores "12" under position4version.
     */
    private static void loadPosition(JSONObject jsonObject, String key, int position) {
        if (jsonObject.has(key)) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            if (db == null) {
                return;
            }
            PageDao pageDao = new PageDao(db, BrowserApplication.appContext);
            JSONObject data = jsonObject.optJSONObject(key);
            if (data.has("title")) {
                pageDao.setPosition(position);
                // img is optional, and null is passed when the reply omits it.
                pageDao.savePositionData(
                        data.optJSONArray("title"),
                        data.optJSONArray("url"),
                        data.has("img") ? data.optJSONArray("img") : null,
                        position,
                        data.optJSONArray("siteid"));
                String versionRaw = data.optJSONArray("version").optString(0);
                ConfigPrefs.putStringByKey(BrowserApplication.appContext, "position" + position + "version", versionRaw);
            }
        }
    }

    /**
     * Only forwards to the background parser, so it returns before anything has been applied.
     */
    static void applyConfig(Context context, String configText) {
        processConfigAsync(context, configText);
    }

    public static void fetchConfig(final Context context) {
        com.cy.browser.settings.ConfigPrefs.getInstance().ensurePrefs(context);
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The channel comes from manifest meta-data, and a missing value falls back to the
            // fixed default.
            String channelId = appInfo.metaData.getString("UMENG_CHANNEL");
            if (channelId == null) {
                // Fallback to default
                channelId = "360";
            }
            // The relative path is completed by DomainConfig.requestDomains. timestamp is the
            // updatetime saved after the last successful zip download, or 0 before any download.
            String requestUrl = "/websites/AppSettings.ashx?type=2&PackageName=" + packageName + "&Version=" + appVersion + "&Channel=" + channelId + "&timestamp=" + context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("updatetime", 0L) + "&restate=" + ConfigPrefs.getReviewState(context, appVersion) + "&device=" + ActivityStateUtil.getDeviceId(context)
                    + DomainConfig.getDomainSuffix(context);
            // Only the user agent is URL-encoded; the other values go into the query unchanged.
            String requestUrlWithUa = requestUrl + "&useragent=" + URLEncoder.encode(ActivityStateUtil.getMobileUserAgent(context), "UTF-8");
            final String finalRequest;
            // positioninfo lists position|version pairs for positions 1, 3, 4, 5 and 6. If
            // AppInitializer is not ready, every version is sent blank and the sug md5 is cleared.
            if (new AppInitializer(context).isReady()) {
                finalRequest = requestUrlWithUa + "&positioninfo=1|" + ConfigPrefs.getStringOrEmpty(context, "position1version") + ",3|" + ConfigPrefs.getStringOrEmpty(context, "position3version") + ",4|" + ConfigPrefs.getStringOrEmpty(context, "position4version") + ",5|" + ConfigPrefs.getStringOrEmpty(context, "position5version") + ",6|" + ConfigPrefs.getStringOrEmpty(context, "position6version");
            } else {
                finalRequest = requestUrlWithUa + "&positioninfo=1|,3|,4|,5|,6|";
                ConfigPrefs.setSugMd5(context, "");
            }
            DomainConfig.requestDomains(finalRequest, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    // Exceptions while handing off the reply are only logged, as are those thrown
                    // while building the request.
                    try {
                        applyConfig(context, result.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parsing runs on TaskRunner's executor. A JSONException in the first block ends the whole
     * pass, and a timestamp of "0" stops it before the download.
     */
    private static void processConfigAsync(final Context context, final String configText) {
        TaskRunner.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject configJson;
                String hwzAbsolutePath;
                File hwzFile;
                try {
                    configJson = new JSONObject(configText);
                    String baiduUrl = configJson.optString("baidusearchurl");
                    com.cy.browser.settings.ConfigPrefs.getInstance().setBaiduSearchUrl(context, baiduUrl);
                    String sogouUrl = configJson.optString("sogousearchurl");
                    com.cy.browser.settings.ConfigPrefs.getInstance().setSougouSearchUrl(context, sogouUrl);
                    // If the user never changed engines, the server's default is taken. Otherwise
                    // the current default is checked against the first engine's domain and
                    // refreshed with that engine's new URL, and any other default is replaced by
                    // the second URL.
                    if (!com.cy.browser.settings.ConfigPrefs.getInstance().hasChangedSearchEngine(context)) {
                        String defaultUrl = configJson.optString("defaultsearchurl");
                        com.cy.browser.settings.ConfigPrefs.getInstance().setDefaultSearchUrl(context, defaultUrl);
                    } else if (com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context).contains("baidu.com")) {
                        com.cy.browser.settings.ConfigPrefs.getInstance().setDefaultSearchUrl(context, baiduUrl);
                    } else {
                        com.cy.browser.settings.ConfigPrefs.getInstance().setDefaultSearchUrl(context, sogouUrl);
                    }
                    // Each of these four keys is stored only when present, so an older value
                    // survives a reply that omits it.
                    if (configJson.has("gamedomain")) {
                        com.cy.browser.settings.ConfigPrefs.getInstance().putStringDirect("gamedomain", configJson.getString("gamedomain"));
                    }
                    if (configJson.has("bookdomain")) {
                        com.cy.browser.settings.ConfigPrefs.getInstance().putStringDirect("bookdomain", configJson.getString("bookdomain"));
                    }
                    if (configJson.has("opgirlotherurl")) {
                        com.cy.browser.settings.ConfigPrefs.getInstance().putStringDirect("opgirlotherurl", configJson.getString("opgirlotherurl"));
                    }
                    if (configJson.has("bdfilmurl")) {
                        com.cy.browser.settings.ConfigPrefs.getInstance().putStringDirect("bdfilmurl", configJson.getString("bdfilmurl"));
                    }
                    // Only the presence of restate matters; its value is not read. The mark is
                    // keyed by the version that fetchConfig captured.
                    if (configJson.has("restate")) {
                        ConfigPrefs.markReviewState(context, appVersion);
                    }
                    loadPosition(configJson, "position1data", 1);
                    loadPosition(configJson, "position4data", 4);
                    // Position 3 goes to ConfigPrefs instead of the database. Once title exists,
                    // getJSONArray makes img, url, key, title and siteid mandatory: a missing one
                    // throws JSONException and ends the pass before positions 5 and 6. After
                    // storing, com.tormetra.label.refresh is broadcast so receivers can pick up
                    // the new lists.
                    if (configJson.has("position3data")) {
                        JSONObject position3 = configJson.optJSONObject("position3data");
                        if (position3.has("title")) {
                            JSONArray imgs = position3.getJSONArray("img");
                            com.cy.browser.settings.ConfigPrefs.getInstance().setSiteImages(imgs);
                            JSONArray urls = position3.getJSONArray("url");
                            com.cy.browser.settings.ConfigPrefs.getInstance().setSiteUrls(urls);
                            JSONArray keys = position3.getJSONArray("key");
                            com.cy.browser.settings.ConfigPrefs.getInstance().setSiteKeys(keys);
                            JSONArray titles = position3.getJSONArray("title");
                            com.cy.browser.settings.ConfigPrefs.getInstance().setSiteTitles(titles);

                            JSONArray siteIds = position3.getJSONArray("siteid");
                            com.cy.browser.settings.ConfigPrefs.getInstance().setSiteIds(siteIds);
                            String versionRaw = position3.optJSONArray("version").optString(0);
                            ConfigPrefs.putStringByKey(context, "position3version", versionRaw);
                            Intent refreshIntent = new Intent();
                            refreshIntent.setAction("com.tormetra.label.refresh");
                            context.sendBroadcast(refreshIntent);
                        }
                    }
                    loadPosition(configJson, "position5data", 5);
                    loadPosition(configJson, "position6data", 6);

                    // bigimgsp packs several URLs separated by ^, and the built-in value is used
                    // only when the key is absent. Parts 0 to 3 map to four fixed keys in order,
                    // and a fifth part becomes spbookurl. For example, "a^b^c^d^e" stores a, b, c
                    // and d, then e as spbookurl.
                    String sp = configJson.optString("bigimgsp", "https://ai.m.taobao.com/index.html?pid=YOUR_PID^http://c.duomai.com/track.php?site_id=YOUR_SITE_ID&aid=YOUR_AID&euid=&t=http%3A%2F%2Fm.jd.com%2F^http://wap.gamersky.com/news/^https://toutiao.eastday.com/?qid=YOUR_QID");
                    // The caret is escaped because split takes a regular expression.
                    String[] spUrls = sp.split("\\^");
                    ConfigPrefs.putStringByKey(context, "spitaobaourl", spUrls[0]);
                    ConfigPrefs.putStringByKey(context, "spjingdongurl", spUrls[1]);
                    ConfigPrefs.putStringByKey(context, "spgameurl", spUrls[2]);
                    ConfigPrefs.putStringByKey(context, "spnewsurl", spUrls[3]);
                    if (spUrls.length > 4) {
                        ConfigPrefs.putStringByKey(context, "spbookurl", spUrls[4]);
                    }

                    ConfigPrefs.putStringByKey(context, "spReadNovelPopup", configJson.optString("readnovelpopup"));
                    ConfigPrefs.setSpNoLocation(context, DataMigrationUtils.transformKey(configJson.optString("spnolocation")));

                    ActivityStateUtil.applyJsonSettings(context, configJson);

                    // Domains are requested again while review has not passed.
                    if (!ConfigPrefs.isReviewPassed(context)) {
                        DomainConfig.refreshDomains(context);
                    }

                    // A timestamp of "0" skips the download, and every setting above is already
                    // saved by then. A missing timestamp throws and ends the pass the same way.
                    if ("0".equals(configJson.getString("timestamp"))) {
                        return;
                    }

                    // Any earlier hwz.zip is removed before the new one is written.
                    hwzAbsolutePath = context.getFilesDir() + "/hwz.zip";
                    hwzFile = new File(hwzAbsolutePath);
                    if (hwzFile.exists()) {
                        hwzFile.delete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Download, unzip and timestamp save share one catch. A failure is logged and
                // updatetime stays unchanged, so the next fetchConfig sends the old timestamp
                // again.
                try {
                    URL hwzUrl = new URL(configJson.getString("url"));
                    URLConnection connection = hwzUrl.openConnection();
                    // try-with-resources closes both streams before unzipping, so the whole file
                    // is on disk. It is copied in 1 KB chunks until read returns -1.
                    try (InputStream confStream = connection.getInputStream();
                         OutputStream outputStream = new FileOutputStream(hwzAbsolutePath)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = confStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                    }

                    // ReloadNotifier is called only when unzipFile reports back through its
                    // callback.
                    DeviceUtils.unzipFile(hwzFile, context.getFilesDir() + "/", new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            ReloadNotifier.notifyReload();
                        }
                    });
                    // updatetime is saved once unzipFile returns, independent of its callback.
                    // commit writes synchronously on this worker thread.
                    SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    prefs.edit().putLong("updatetime", configJson.getLong("timestamp")).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
