/*
 * Static helpers for the browser: moving saved data and downloaded files from the app-specific
 * external folder to a folder under the shared external storage root, checking and rewriting URLs,
 * formatting sizes and speeds, toasts, status bar and orientation, storage permissions, and a few
 * background network tasks. Migration keeps its state in the static lists below. loadCachedData
 * must run first to read every table into them, and migrateData later writes them back into the
 * page, novel and download databases and moves the matching files. URL checks run in a chain:
 * checkUrl adds a scheme, isValidUrlOrHost calls extractHost, then tests the port, the domain
 * labels and finally isValidIpv4. rewriteNewsUrl depends on transformKey, which applies two
 * swap-and-Base64 rounds through swapCharPairs.
 */
package com.cy.browser.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.cy.browser.entity.ContentEntity;
import com.cy.browser.entity.ModifyQueueArrEntity;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.view.dialog.StoragePermissionDialog;
import com.tormetra.publiccode.bean.NovelInfoEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.NovelDatabaseHelper;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.ErrorLogger;
import com.tormetra.publiccode.util.PermissionConstants;
import com.tormetra.publiccode.util.ResultCallback;
import com.tormetra.publiccode.util.StatusBarUtils;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.utils.CacheKeyUtil;
import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.entity.FileDownLogEntity;
import com.tc.lib.entity.FileDownloadedEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import library.core.common.config.PathConfigManager;
import library.core.common.config.PathProvider;
import library.core.common.config.UpdateConfig;
import library.core.common.db.DownloadDatabaseHelper;
import library.core.common.db.DownloadTaskDb;

import pub.devrel.easypermissions.EasyPermissions;

public class DataMigrationUtils {
    /**
     * Snapshot lists shared by loadCachedData and migrateData. They stay null until loadCachedData
     * reads the matching database, and migrateData skips any list that is null or empty without
     * marking the migration as failed.
     */
    private static ArrayList<UrlEntity> bookmarkUrls;
    private static ArrayList<UrlEntity> novelUrls;
    private static List<NovelInfoEntity> novelInfos;
    private static ArrayList<ContentEntity> pendingEntries;
    private static ArrayList<ModifyQueueArrEntity> modifyQueue;
    private static List<ScriptEntity> scripts;
    private static List<PendingItem> pendingItems;
    private static List<FileDownLogEntity> downloadLogs;
    private static ArrayList<FileDownloadedEntity> downloadedFiles;
    private static ArrayList<VideoTaskItem> videoTasks;
    /**
     * Opens the dialer with the number filled in and does not place the call.
     * FLAG_ACTIVITY_NEW_TASK is set so that a non-Activity context can also start it.
     */
    public static void call(String phoneNumber, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);//设置动作
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);//设置内容
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityStateUtil.startActivity(context, intent);//跳转到拨号界面
    }

    /**
     * Returns the clipboard text with surrounding whitespace trimmed. Any exception gives an empty
     * string, and this includes a null getText() when the clipboard holds no text.
     */
    public static String getClipboardText(Context context) {
        try {
            String text = "";
            // Both branches read the clipboard the same way. The else branch uses the older
            // android.text clipboard class, which is what devices below Honeycomb return for this
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                text = clipboard.getText().toString().trim();
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                text = clipboard.getText().toString().trim();
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Builds where a downloaded file lives from its name alone. With isScd true the path is
     * external root/appFolder/real package name/fileName. Otherwise it is
     * getExternalFilesDir/appFolder/"packagename"/fileName, and when that file is missing the
     * method falls back to AppConfig.currentStoragePath + fileName. If neither file exists the
     * result is "". Example: fileName "a.mp4", isScd false, with no file in either place, returns
     * "". migrateData calls it twice per record to get the source and target of a move.
     */
    private static String resolveFilePath(String fileName, boolean isScd, Context context) {
        String path = isScd ? Environment.getExternalStorageDirectory() + File.separator :
                context.getExternalFilesDir("") + File.separator;
        String packageName = isScd ? context.getPackageName() : "packagename";
        String newFilePath = path + AppConfig.appFolder + File.separator + packageName + File.separator + fileName;
        String olderFilePath = AppConfig.currentStoragePath + fileName;
        File newFile = new File(newFilePath);
        File olderFile = new File(olderFilePath);
        // With isScd true the new path is returned even when nothing is there, because it is the
        // destination of a move and does not have to exist yet.
        if (newFile.exists() || isScd) {
            return newFilePath;
        } else {
            if (olderFile.exists()) {
                return olderFilePath;
            } else {
                return "";
            }
        }

    }
    /**
     * Runs on the TaskRunner executor, so the network and disk work stays off the caller's thread.
     * It sends the stored "updatetime" value to the settings endpoint. When the reply carries
     * "url", it downloads that archive to filesDir/hwz.zip, unzips it into filesDir, and then
     * stores the reply's "timestamp" for the next request. Any failure, whether network, JSON or
     * I/O, is only printed, and the stored timestamp then stays as it was.
     */
    public static void checkAndDownloadUpdate(Context context) {
        TaskRunner.getInstance().getExecutor().execute(() -> {
            try {
                String baseUrl = AdConfigPrefs.getValidDomain(context);
                String requestUrl=baseUrl+"/websites/AppSettings.ashx?type=3&PackageName="+context.getPackageName();
                SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                // The value defaults to 0 on the first run, so the first request always asks with
                // timestamp 0.
                long cacheTime = preferences.getLong("updatetime", 0);
                requestUrl += "&timestamp="+cacheTime;
                String response = StatsReporter.get(context, requestUrl, null);
                JSONObject responseJson = new JSONObject(response);
                // A reply without "url" ends the task before any file is touched, and the stored
                // timestamp is left unchanged.
                if (!responseJson.has("url"))return;
                String savePath = context.getFilesDir() + "/hwz.zip";
                File fileTarget = new File(savePath);
                // Removes an archive left by an earlier run before the new one is written to the
                // same path.
                if (fileTarget.exists()) {
                    fileTarget.delete();
                }
                URL url = new URL(responseJson.getString("url"));
                URLConnection urlConnection = url.openConnection();
                // try-with-resources closes and flushes both streams before unzipFile opens the
                // archive, so it never reads a partly written file.
                try (InputStream inputStream = urlConnection.getInputStream();
                     OutputStream os = new FileOutputStream(savePath)) {
                    byte[] buffer = new byte[1024];
                    int count = -1;
                    while ((count = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                }
                // The callback only raises a reload notification when unzipFile reports a result.
                // The string it receives is ignored.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        ReloadNotifier.notifyReload();
                    }
                };
                File fileSource = new File(context.getFilesDir() + "/hwz.zip");
                DeviceUtils.unzipFile(fileSource, context.getFilesDir() + "/", callback);
                SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                // getLong throws when the reply has no "timestamp". The exception is caught,
                // nothing is saved, and the next run sends the old value and downloads the archive
                // again.
                editor.putLong("updatetime", responseJson.getLong("timestamp"));
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Resolves the application's label resource id to a string. Returns null when the package
     * lookup fails.
     */
    public static String getAppLabel(Context  context){
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean matchesHost(String host) {
        try{
            if(host.endsWith("/"))host=host.substring(0,host.length()-1);
            String hostName=extractHost(host);
            return host.endsWith(hostName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the snapshot lists back and moves files in four stages, each with its own try. A
     * failing stage sets migrated to false and reports transferdataerror with type 1 (databases),
     * 2 (loose files), 3 (downloaded files) or 4 (video tasks). A later stage still runs after an
     * earlier one fails. The old app-specific folder is deleted only if no stage cleared migrated.
     */
    public static void migrateData(Context context){
        boolean migrated = true;
        try {
            /** 第一步：迁移旧数据库数据 */
            SQLiteDatabase pageDatabase = DatabaseHelper.getInstance().getDatabase();
            // A null page database skips all page inserts silently, and migrated stays true.
            if (pageDatabase != null) {
                PageDao pageDao = new PageDao(pageDatabase,context);
                if (bookmarkUrls != null) {
                    if (bookmarkUrls.size() != 0) {
                        pageDao.insertBookmarks(bookmarkUrls);
                    }
                }
                if (pendingEntries != null) {
                    if (pendingEntries.size() != 0) {
                        pageDao.insertAll(pendingEntries);
                    }
                }
                if (modifyQueue != null) {
                    if (modifyQueue.size() != 0) {
                        pageDao.insertModifyQueue(modifyQueue);
                    }
                }
                if (scripts != null) {
                    if (scripts.size() != 0) {
                        pageDao.insertScripts(scripts);
                    }
                }
                if (pendingItems != null) {
                    if (pendingItems.size() != 0) {
                        pageDao.insertPendingItems(pendingItems);
                    }
                }
            }
            /** 第二步：迁移小说书签 */
            NovelDatabaseHelper novelDatabaseHelper = NovelDatabaseHelper.getInstance(context);
            SQLiteDatabase novelDatabase = novelDatabaseHelper.getDatabase();
            if (novelDatabase != null) {
                BookmarkDao bookmarkDao = new BookmarkDao(novelDatabase,context);
                if (novelInfos != null) {
                    if (novelInfos.size() != 0) {
                        bookmarkDao.insertNovelInfos(novelInfos);
                    }
                }
                if (novelUrls != null) {
                    if (novelUrls.size() != 0) {
                        bookmarkDao.insertBookmarks(novelUrls);
                    }
                }
            }
        } catch (Exception e) {
            migrated = false;
            e.printStackTrace();
            StatsReporter.report(context,ActivityStateUtil.statsBaseUrl+"transferdataerror?type=1&errmsg="+e.getMessage());
        }
        try{
            //更新磁盘上的文件下载路径
            String oldDiskPath=context.getExternalFilesDir("")+ File.separator+AppConfig.appFolder+File.separator;
            File oldFile=new File(oldDiskPath);
            if(oldFile.exists()){
                File[] files=oldFile.listFiles();
                String newDiskPath=Environment.getExternalStorageDirectory()+File.separator+AppConfig.appFolder+File.separator;
                // Creates the destination folder under the external storage root. mkdirs does
                // nothing harmful when the folder already exists.
                new File(newDiskPath).mkdirs();
                for(int i=0;i<files.length;i++){
                    //假如是文件夹，忽略
                    if(files[i].isDirectory())continue;
                    // Files.move without options throws when the target already exists or the move
                    // fails. The exception ends this loop, and the stage is reported as type 2.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.move(Paths.get(files[i].getPath()),Paths.get(newDiskPath+files[i].getName()));
                    }else {
                        boolean moved = new File(files[i].getPath()).renameTo(new File(newDiskPath + files[i].getName()));
                    }

                    // The media scanner broadcast lets the system media index find the file at its
                    // new path.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(newDiskPath+files[i].getName())));
                    context.sendBroadcast(intent);
                }
            }
        }catch(Exception e){
            migrated = false;
            e.printStackTrace();
            StatsReporter.report(context,ActivityStateUtil.statsBaseUrl+"transferdataerror?type=2&errmsg="+e.getMessage());
        }
        /** 第三步：处理文件下载相关 */
        DownloadDatabaseHelper downloadDatabaseHelper = DownloadDatabaseHelper.getInstance(context);
        SQLiteDatabase downloadDatabase = downloadDatabaseHelper.getDatabase();
        if (downloadDatabase != null) {
            DownloadTaskDb downloadTaskDb = new DownloadTaskDb(downloadDatabase,context);

            try {
                if (downloadLogs != null) {
                    if (downloadLogs.size() != 0) {
                        downloadTaskDb.insertDownloadLogs(downloadLogs);
                    }
                }
                if(downloadedFiles != null){
                    if(downloadedFiles.size()!=0){
                        // Rows are inserted first. Then, for each record, the same file name is
                        // turned into the old location (app folder or legacy storage path) and the
                        // new location under the external root.
                        downloadTaskDb.insertDownloadedFiles(downloadedFiles);
                        //处理文件存储路径
                        for(int i=0;i<downloadedFiles.size();i++){
                            String oldFileName=resolveFilePath(downloadedFiles.get(i).getFilename(),false,context);
                            String newFileName=resolveFilePath(downloadedFiles.get(i).getFilename(),true,context);
                            // The parent folder is created before the existence check, so the
                            // target folder exists even for records whose file is not moved.
                            new File(newFileName).getParentFile().mkdirs();
                            // A record whose old file cannot be found, because the resolver gave
                            // "" or the file is absent, is skipped without counting as a failure.
                            if(oldFileName.equals("")||!(new File(oldFileName).exists())){
                                continue;
                            }
                            // Any file already at the target is deleted first, because Files.move
                            // without REPLACE_EXISTING would throw FileAlreadyExistsException.
                            if((new File(newFileName)).exists()){
                                (new File(newFileName)).delete();
                            }
                            boolean moved=false;
                            // From Android O, a failed move throws, which ends the whole loop and
                            // reports type 3. Below O, a failed rename clears migrated but the
                            // loop moves on to the next record.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Files.move(Paths.get(oldFileName),Paths.get(newFileName));
                            }else {
                                moved = new File(oldFileName).renameTo(new File(newFileName));
                                if (!moved) migrated = false;
                            }

                        }
                    }
                }

            } catch (Exception e) {
                migrated = false;
                e.printStackTrace();
                StatsReporter.report(context,ActivityStateUtil.statsBaseUrl+"transferdataerror?type=3&errmsg="+e.getMessage());
            }
            try {
                if(videoTasks != null){
                    if(videoTasks.size()!=0){
                        // This inner try only prints errors. A failed insert or state update does
                        // not clear migrated, and the directory moves below still run.
                        try {
                            downloadTaskDb.insertVideoTasks(videoTasks);
                            // Reads back every stored video task after the insert and passes each
                            // one to updateVideoTaskState, so the restored tasks end up paused.
                            List<VideoTaskItem> allVideoTasks = downloadTaskDb.getVideoTasks();
                            for (VideoTaskItem videoTask : allVideoTasks) {
                                updateVideoTaskState(downloadTaskDb, videoTask);
                            }
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                        // Creates the m3u8Downloader parent under the external root before the
                        // per-task folders are moved into it.
                        createM3u8Dir(context);
                        //更新视频下载文件路径
                        for(int i=0;i<videoTasks.size();i++){
                            // Video downloads are folders named by CacheKeyUtil.hashUrl of the
                            // task URL. Old and new folders differ only in base directory and
                            // package segment.
                            String oldFileName=resolveM3u8Path(videoTasks.get(i).getUrl(),false,context);
                            String newFileName=resolveM3u8Path(videoTasks.get(i).getUrl(),true,context);
                            if(oldFileName.equals("")||!(new File(oldFileName).exists())){
                                continue;
                            }
                            // File.delete removes only files and empty folders, so a target folder
                            // that still holds files survives this delete.
                            if((new File(newFileName)).exists()){
                                (new File(newFileName)).delete();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Path oldPath = Paths.get(oldFileName);
                                Path newPath = Paths.get(newFileName);
                                try {
                                    Files.move(oldPath, newPath);
                                }  catch (FileAlreadyExistsException ee) {
                                    try {
                                        //目标已存在时先删除再重试
                                        (new File(newFileName)).delete();
                                        Files.move(oldPath, newPath);
                                    } catch (Exception eee) {
                                        migrated=false;
                                    }
                                } catch (Exception ee){
                                    ee.printStackTrace();
                                    migrated=false;
                                }
                            }else {
                                boolean moved = new File(oldFileName).renameTo(new File(newFileName));
                                if (!moved) migrated = false;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                migrated = false;
                e.printStackTrace();
                StatsReporter.report(context,ActivityStateUtil.statsBaseUrl+"transferdataerror?type=4&errmsg="+e.getMessage());
            }
        }
        // The old app-specific appFolder is removed only after every stage succeeded. If any stage
        // failed, the folder is kept, so its files stay on disk.
        if(migrated) deleteDirectory(context.getExternalFilesDir("")+ File.separator +AppConfig.appFolder);
    }
    /**
     * Refreshes the name-suggestion table. The domain comes from the settings ConfigPrefs instance
     * and the current md5 from the static ConfigPrefs helper. The request is asynchronous. When
     * the reply has "url", the table is cleared and refilled from the parallel "title" and "url"
     * arrays, and the new md5 is stored for the next request. With no page database, no request is
     * made.
     */
    public static void fetchNameSuggestions(Context context) {
        DatabaseHelper databaseHelper =DatabaseHelper.getInstance();
        SQLiteDatabase database = databaseHelper.getDatabase();
        if (database == null) return;
        PageDao pageDao = new PageDao(database,context);
        String requestUrl = com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/AppSettings.ashx?type=40&md5=" + ConfigPrefs.getNameSugMd5(context);
        StatsReporter.getAsync(context, requestUrl, (result) -> {
            try {
                JSONObject responseJson = new JSONObject(result);
                if (!responseJson.has("url")) return;
                // The table is cleared only after the reply is known to carry "url", so a reply
                // without it keeps the existing suggestions.
                pageDao.clearNameSuggestions();
                pageDao.insertNameSuggestions(responseJson.optJSONArray("title"), responseJson.optJSONArray("url"));
                // The md5 is saved last. If clearing or inserting throws, the old md5 is kept and
                // the next call asks again.
                ConfigPrefs.setSugMd5(context, responseJson.optString("md5"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * Walks the string, counting each CJK character in the basic range as width 1 and any other
     * character as 0.5. It stops at a running width of exactly 3, keeping the current character,
     * or 3.5, dropping it. Widths only step by 0.5 or 1 from multiples of 0.5, so any string
     * reaching 3 lands on one of these, and null means the total width is under 3. Example: "a中文中"
     * gives 0.5, 1.5, 2.5, 3.5 and returns "a中文". "abcdef" reaches 3 at 'f' and is returned whole.
     */
    public static String truncateByWidth(String s) {
        int i = 0;
        double width = 0;
        String result = null;
        while (i < s.length()) {
            int charWidth = s.substring(i, i + 1).matches("[\u4e00-\u9fa5]") ? 1 : 0;
            width += charWidth != 0 ? 1 : 0.5;
            if (width == 3.5) {
                result = s.substring(0, i);
                break;
            }
            if (width == 3) {
                result = s.substring(0, i + 1);
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Treats the varargs as 1-based index pairs. Each pair is applied with swapChars in the order
     * given, and the result is then Base64-decoded. The loop advances i twice per pair, so an odd
     * count throws on the last index. That exception, like any other, gives "".
     */
    public static String swapCharPairs(String s, int... pair) {
        try {
            for (int i = 0; i < pair.length; i++) {
                s = swapChars(s, pair[i] - 1, pair[++i] - 1);
            }
            return new String(Base64Utils.decode(s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Swaps two characters by 0-based index. loc1 must be strictly less than loc2, otherwise the
     * middle substring throws. Example: "abcd" with 1 and 3 gives "a" + 'd' + "c" + 'b' = "adcb".
     */
    public static String swapChars(String s, int loc1, int loc2) {
        char c1 = s.charAt(loc1);
        char c2 = s.charAt(loc2);
        return s.substring(0, loc1) + c2 + s.substring(loc1 + 1, loc2) + c1 + s.substring(loc2 + 1, s.length());
    }



    /**
     * A missing name is rejected at once. GET_UNINSTALLED_PACKAGES also matches packages that were
     * uninstalled but kept their data, and any lookup failure gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Uses the application context, so it works without an Activity. The toast is short and
     * centered on the screen.
     */
    public static void showCenterToast(String content) {
        Toast toast= Toast.makeText(BrowserApplication.appContext, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Opens this app's system details screen. The result comes back to the Activity's
     * onActivityResult with requestCode.
     */
    public static void openAppSettingsForResult(@NonNull final Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
    public static void showShortToast(String content) {
        Toast.makeText(BrowserApplication.appContext, content, Toast.LENGTH_SHORT).show();
    }
    /**
     * Works only from Lollipop. When "browser_model" in the default preferences is "night", a
     * fixed color with flag false is used. Otherwise the color comes from getStatusBarColor(type)
     * with flag true.
     */
    public static void applyStatusBarColor(@NonNull Activity activity, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sharedPreferences.getString("browser_model", "day").equals("night"))
                StatusBarUtils.setStatusBarColor(activity, -15657958, false);
            else
                StatusBarUtils.setStatusBarColor(activity, getStatusBarColor(type), true);
        }
    }
    /**
     * From Android R the all-files-access screen for this package is opened. On older versions it
     * is the app details screen. Both return to onActivityResult with requestCode.
     */
    public static void openAllFilesAccessSettings(@NonNull final Activity activity, int requestCode) {
        String settingsAction=Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            settingsAction=Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
        Intent intent =
                new Intent(settingsAction);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Acts only when the argument is an existing directory. It deletes child files, recurses into
     * child folders, and then deletes the now-empty directory. Exceptions are printed.
     */
    public static void deleteRecursively(File file){
        try {
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    // 递归删除目录中的子目录下
                    for (File child : children) {
                        if(child.isFile()){
                            child.delete();
                        }
                        else if (child.isDirectory()) {
                            deleteRecursively(child);
                        }
                    }
                    file.delete();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Converts bytes to K, M and G with one decimal and shows the largest unit that is strictly
     * above 1. Example: 1536 bytes gives "1.5K". 5,000,000 bytes gives 4.77 M, shown as "4.8M".
     * Exactly 1048576 bytes is not above 1 M, so it shows as "1024.0K".
     */
    public static String formatByteSize(long size){
        DecimalFormat oneDecimal = new DecimalFormat("0.0" );
        float kbsize = size * 1.0f / 1024f;
        float msize = (kbsize / 1024f);
        float gsize = msize / (1024f);
        if (gsize > 1f) {
            return oneDecimal.format(gsize) + "G";
        }
        if (msize > 1f) {
            return oneDecimal.format(msize) + "M";
        }
        return oneDecimal.format(kbsize) + "K";
    }
    public static void deleteDirectory(String filePath){
        deleteRecursively(new File(filePath));
    }
    /**
     * Returns the Configuration orientation constant, ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE, for the context's current resources.
     */
    public static int getScreenOrientation(@NonNull Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation;
    }
    /**
     * null gives false. The range U+4E00–U+9FBF reaches a little further than the one used by
     * hasChineseChar and truncateByWidth.
     */
    public static boolean containsChineseText(String text){
        if(text==null)return false;
        String regex = "[\\u4E00-\\u9FBF]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
    public static Boolean checkUrl(String url,int timeout){
        if(!url.contains("://")) url="http://"+url;
        return isValidUrlOrHost(url);
    }
    /**
     * True when at least one activity accepts a bare Intent with this action and the DEFAULT
     * category.
     */
    public static boolean isIntentResolvable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List resolveInfo = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Removes the dots from both version names and compares them as integers. The result is true
     * only when the server status is 1 as well. Example: installed "1.2.9" becomes 129 and latest
     * "1.3.0" becomes 130, so it returns true when status is 1. A null or non-numeric version
     * throws, and the exception gives false.
     */
    public static boolean hasNewVersion(@NonNull Context context) {
        int status = UpdateConfig.getUpdateStatus(context);
        String version = UpdateConfig.getLatestVersion(context);
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String installedVersion = packageInfo.versionName;
            installedVersion = installedVersion.replace(".", "");
            version = version.replace(".", "");
            if (Integer.parseInt(installedVersion) < Integer.parseInt(version) && status == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Above 1 MB/s the speed shows with two decimals in M/s. Otherwise it shows in whole kilobytes
     * per second. Example: 2048 gives "2k/s", and 3,145,728 gives "3.00M/s".
     */
    public static String formatSpeed(int bytesPerSecond){
        DecimalFormat twoDecimals = new DecimalFormat("0.00" );
        DecimalFormat noDecimals = new DecimalFormat("0" );
        float kbSize = bytesPerSecond * 1.0f /1024f;
        float mbSize = kbSize / 1024f;
        if (mbSize > 1f) {
            return twoDecimals.format(mbSize) + "M/s";
        }
        return noDecimals.format(kbSize) + "k/s";
    }


    /**
     * Stops at the first character in U+4E00–U+9FA5. isValidUrlOrHost uses this check to reject
     * such input.
     */
    public static boolean hasChineseChar(String content){
        Matcher m = Pattern.compile("[\u4e00-\u9fa5]").matcher(content); //该字符属于汉字
        return m.find();
    }

    /**
     * Any value other than 1, 2 or 3 leaves the Activity's requested orientation unchanged.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static void setOrientation(@NonNull Activity activity, int orientation) {
        switch (orientation) {
            case 1: // user
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            case 2: // landscape
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3: // portrait
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    /**
     * Compares only the month, day and hour fields, taken by position from "yyyy-MM-dd HH:mm:ss"
     * strings. Year and minutes are ignored, and expirydate must have at least 13 characters in
     * that layout. A later month means expired. Otherwise the slot counts as open the day after
     * the expiry day when now is before 07 and the expiry hour is 21 or later, or on the same day
     * when either of these holds. Example: expiry 05-10 22h with now 05-11 03h gives true. Now
     * 05-11 08h gives false.
     */
    public static boolean isWithinTimeSlot(Date now, String expirydate) {
        boolean result = true;
        DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String stringnow = dbDateFormat.format(now);  // 当前日期
        String slotCuryearmon = stringnow.substring(5, 7); // 当前月
        String slotCurday = stringnow.substring(8, 10); // 当前日期
        String slotCurhour = stringnow.substring(11, 13); // 当前时间
        String slotExpiryearmon = expirydate.substring(5, 7); // 月份
        String slotExpiryday = expirydate.substring(8, 10); // 过期日期
        String slotExpiryhour = expirydate.substring(11, 13); // 过期时间

        if (Integer.parseInt(slotCuryearmon) > Integer.parseInt(slotExpiryearmon)){
            result = false;;
            return result;
        }
        if (Integer.parseInt(slotCurday) - Integer.parseInt(slotExpiryday) == 1 && (Integer.parseInt(slotCurhour)) < 7 && Integer.parseInt(slotExpiryhour) >= 21 ){
            result = true;;
            return result;
        }
        if (Integer.parseInt(slotCurday) - Integer.parseInt(slotExpiryday) == 0 && (Integer.parseInt(slotCurhour)) < 7 && Integer.parseInt(slotExpiryhour) >= 21 ){
            result = true;;
            return result;
        }
        if (Integer.parseInt(slotCurday) - Integer.parseInt(slotExpiryday) == 0 && ((Integer.parseInt(slotCurhour)) < 7 || Integer.parseInt(slotExpiryhour) >= 21)){
            result = true;;
            return result;
        }

        return false;
    }
    /**
     * Builds a folder path that ends with a separator and is named by CacheKeyUtil.hashUrl(url).
     * isScd chooses the external root with the real package name, or getExternalFilesDir with the
     * literal "packagename". Existence is never checked.
     */
    public static String resolveM3u8Path(String url, boolean isScd, Context context) {
        String fileName = CacheKeyUtil.hashUrl(url);
        String packageName = isScd ? context.getPackageName() : "packagename";
        String path = isScd ? Environment.getExternalStorageDirectory() + File.separator :
                context.getExternalFilesDir("") + File.separator;
        try {
            return path + AppConfig.appFolder + File.separator + packageName + File.separator + "m3u8Downloader"
                    + File.separator + fileName + File.separator;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * scaledDensity includes the user's font scale. Adding 0.5 before the cast rounds to the
     * nearest pixel for non-negative sizes. Example: 14sp at 2.75 gives 38.5 + 0.5 = 39.
     */
    public static int spToPx(float sp){
        float density = BrowserApplication.appContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }
    /**
     * Expects replydata to end with the closing brace of an object literal. That last character is
     * replaced with ,currentArea:"<timezone>"}. Example: {a:1} with UTC becomes
     * {a:1,currentArea:"UTC"}. The input is returned unchanged when either string is empty or the
     * marker is already present.
     */
    public static String appendCurrentArea(String replydata,String timezone){
        if(!replydata.isEmpty() && !timezone.isEmpty() && replydata.indexOf(",currentArea:")==-1){
           return replydata.substring(0,replydata.length()-1)+",currentArea:\""+timezone+"\"}";
        }
        return replydata;
    }
    public static void logEvent(Context context,String eventId){
        ErrorLogger.log(context,eventId);
    }
    /**
     * Reads the default display's current metrics through the window manager and returns the
     * height in pixels.
     */
    public static int getScreenHeight(@NonNull Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    /**
     * Type 0 falls through to the default color in getStatusBarColor.
     */
    public static void applyDefaultStatusBar(Activity activity) {
        applyStatusBarColor(activity, 0);
    }
    /**
     * Inflates R.layout.toast and picks the background and the translucent text color from
     * BrowserApplication.nightMode. The toast sits 80dp above the bottom edge.
     */
    public static void showCustomToast(Activity activity,String content){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.toast, null);
        LinearLayout background = layout.findViewById(R.id.linear);
        background.setBackgroundResource(BrowserApplication.nightMode?R.drawable.cd_shape_tight_night:R.drawable.cd_shape_tight);
        TextView textView = layout.findViewById(R.id.tvname);
        textView.setText(content);
        textView.setTextColor(Color.parseColor(BrowserApplication.nightMode?"#80FFFFFF":"#80000000"));
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, dpToPx(80));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Skips the event silently when the application context has not been set yet.
     */
    public static void logEvent(String eventId) {
       if(BrowserApplication.appContext==null)return;
        Context context = BrowserApplication.appContext;
        ErrorLogger.log(context,eventId);
    }

    /**
     * 2 and 1 each map to a fixed color, and every other type gets the default. Type 1 gives the
     * same value that applyStatusBarColor uses in night mode.
     */
    private static int getStatusBarColor(int type) {
        return type == 2 ? -16733160 :
                (type == 1 ? -15657958 : -12080074);
    }
    // WiFi 返回 true，移动网络返回 false，其余返回 null
    public static Boolean isWifiConnected(Context context) {
        Boolean isWifi = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // A device without the requested network type can return null here. The exception is
            // swallowed, and the code moves on to the next check.
            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                isWifi = true;
            }
        } catch (Exception e) {
        }
        // Mobile is checked only when Wi-Fi is neither connected nor connecting, so Wi-Fi wins
        // when both are up.
        if (isWifi == null) {
            try {
                NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if ((mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)) {
                    isWifi = false;
                }
            } catch (Exception e) {
            }
        }
        return isWifi;
    }
    /**
     * Like formatByteSize, but below 1 G it switches to M once the kilobyte value reaches 1000, so
     * the K figure never has four digits. Example: 1,000,000 bytes is 976.6 K and shows "976.6K".
     * 1,030,000 bytes is 1005.9 K, so it shows as 0.98 M, that is "1.0M".
     */
    public static String formatSizeAdaptive(long size){
        DecimalFormat oneDecimal = new DecimalFormat("0.0" );
        float kbsize = size * 1.0f / 1024f;
        float msize = (kbsize / 1024f);
        float gsize = msize / (1024f);
        if (gsize > 1f) {
            //大于1G时，不足1000M仍按M显示
            if (msize < 1000f) {
                return oneDecimal.format(msize) + "M";
            }
            return oneDecimal.format(gsize) + "G";
        }
        if (kbsize < 1000f) {
            return oneDecimal.format(kbsize) + "K";
        }
        return oneDecimal.format(msize) + "M";
    }
    /**
     * Installs the global PathProvider. Without storage permission it gives
     * AppConfig.defaultPackageName and an empty root. With permission it gives the real package
     * name and AppConfig.currentStoragePath. Calling it again after the permission changes
     * replaces the provider. The temp path is null in both cases.
     */
    public static void setupPathProvider(Context context) {
        if (!hasPermissions(context, PermissionConstants.STORAGE)) {
            PathConfigManager.getInstance().setPathProvider(new PathProvider() {
                @Override
                public String getPackageName() {
                    return AppConfig.defaultPackageName;
                }

                @Override
                public String getTempPath() {
                    return null;
                }

                @Override
                public String getRootPath() {
                    return "";
                }
            });
        } else {
            PathConfigManager.getInstance().setPathProvider(new PathProvider() {
                @Override
                public String getPackageName() {
                    return context.getPackageName();
                }

                @Override
                public String getTempPath() {
                    return null;
                }

                @Override
                public String getRootPath() {
                    return AppConfig.currentStoragePath;
                }
            });
        }
    }

    /**
     * Must run before migrateData, because it fills the static lists from the page, novel and
     * download databases. A database that is null leaves its lists as they were. The first
     * exception stops the remaining reads, so later lists keep their earlier values, which is null
     * on a first call.
     */
    public static void loadCachedData(Context context){
    try{
        SQLiteDatabase pageDatabase = DatabaseHelper.getInstance().getDatabase();
        SQLiteDatabase novelDatabase = NovelDatabaseHelper.getInstance(context).getDatabase();
        SQLiteDatabase downloadDatabase = DownloadDatabaseHelper.getInstance(context).getDatabase();
        if (pageDatabase != null) {
            PageDao pageDao = new PageDao(pageDatabase,context);
            bookmarkUrls = pageDao.getBookmarks();// 所有书签列表
            pendingEntries = pageDao.getAll();
            modifyQueue = pageDao.getModifyQueue();
            scripts = pageDao.getScripts();
            pendingItems = pageDao.getPendingItems();
        }
        if (novelDatabase != null) {
            BookmarkDao bookmarkDao = new BookmarkDao(novelDatabase,context);
            novelUrls = bookmarkDao.getBookmarks();
            novelInfos = bookmarkDao.getNovelInfos();
        }
        if (downloadDatabase != null) {
            DownloadTaskDb downloadTaskDb = new DownloadTaskDb(downloadDatabase,context);
            downloadLogs = downloadTaskDb.getDownloadLogs();
            downloadedFiles = downloadTaskDb.getDownloadedFiles();
            videoTasks = downloadTaskDb.getVideoTasks();
        }
    }catch(Exception e){
        e.printStackTrace();
    }

    }
    /**
     * DownloadEntity instances are skipped. Anything else is cast to VideoTaskItem, so another
     * type throws ClassCastException, which migrateData's inner catch absorbs. The task is paused
     * in the manager and set to state 7. Its pause flag is written to the database, and then it is
     * saved and listeners are notified.
     */
    private static void updateVideoTaskState(DownloadTaskDb downloadTaskDb, Object task) {
        if (!(task instanceof DownloadEntity)) {
            VideoTaskItem videoTask = (VideoTaskItem) task;
            VideoDownloadManager.getInstance().pauseTask(videoTask);
            videoTask.setTaskState(7);
            downloadTaskDb.updateVideoState(videoTask.getIfPause(), videoTask.getUrl(), true);
            VideoDownloadManager.getInstance().saveTask(videoTask);
            VideoDownloadManager.getInstance().notifyTaskChanged(videoTask);
        }
    }
    /**
     * Rounds half away from zero by adding or subtracting 0.5 before the truncating cast. Example:
     * 3dp at density 1.5 gives 4.5 + 0.5 = 5. -3dp gives -4.5 - 0.5 = -5.
     */
    public static int dpToPx(int dp) {
        float density = BrowserApplication.appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
    }
    /**
     * Used by requestStoragePermission. onGranted runs at once when access is already granted or
     * the device is below API 23, and onDenied is tied to the refuse action of the Android R
     * dialog.
     */
    public interface PermissionCallback {
        void onGranted();

        /** The question was turned down (the app goes on without the permission). */
        default void onDenied() {
        }
    }

    /**
     * Applies two rounds of swapCharPairs. Each round swaps characters and then Base64-decodes, so
     * the first round's output must itself be Base64 long enough for the second round's indexes.
     * Null or empty input gives "". A failure in either round also ends as "", because the second
     * round cannot index an empty string.
     */
    public static String transformKey(String key){
        if(key==null||key.length()==0)return "";
        key=swapCharPairs(key,9,12,7,17,18,20);
        key=swapCharPairs(key,1,8,3,5,4,13);
        return key;
    }
    /**
     * Creates the same m3u8Downloader parent that resolveM3u8Path uses when isScd is true.
     */
    public static void createM3u8Dir(Context context){
            File file =new File(Environment.getExternalStorageDirectory() + File.separator + AppConfig.appFolder+ File.separator + context.getPackageName() + File.separator + "m3u8Downloader");
            if(!file.exists()) file.mkdirs();
    }

    /**
     * When perms equals PermissionConstants.STORAGE, ActivityStateUtil's storage check, or
     * all-files access from Android R, counts as granted even if EasyPermissions reports the
     * runtime permissions as missing. All other requests go straight to EasyPermissions.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1L) String... perms) {
        if (perms.equals(PermissionConstants.STORAGE)) {
            if (ActivityStateUtil.isStorageGranted(context)) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return EasyPermissions.hasPermissions(context, perms) ||
                        Environment.isExternalStorageManager();
            }
        }
       return EasyPermissions.hasPermissions(context, perms);
    }
    /**
     * Returns the width in pixels from the default display's current metrics.
     */
    public static int getScreenWidth(@NonNull Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    /**
     * Below API 23, and when access is already granted, onGranted runs immediately. Otherwise
     * context must be an Activity because it is cast. From Android R a dialog either opens the
     * all-files-access screen for requestCode or calls onDenied. Below R the runtime permission is
     * requested, and the answer goes to the Activity's permission result handler, not to this
     * callback.
     */
    public static void requestStoragePermission(@NonNull Context context, int requestCode, PermissionCallback callback) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            boolean hasPermissions = hasPermissions(context,
                    PermissionConstants.STORAGE);
            if (hasPermissions) {
                callback.onGranted();
            } else{
                if (sdkVersion >= Build.VERSION_CODES.R) {
                    StoragePermissionDialog.show((Activity)context,()->{
                        Intent intent =
                                new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        ((Activity)context).startActivityForResult(intent, requestCode);
                    }, callback::onDenied);
                }  else {
                    EasyPermissions.requestPermissions((Activity) context, "需要存储的权限", requestCode, PermissionConstants.STORAGE);
                }
            }
        } else{
            //否则默认为有权限
            callback.onGranted();
        }
    }
    /**
     * Unlike applyStatusBarColor, type is passed straight through as the color. Only the flag
     * depends on the night preference.
     */
    public static void applyStatusBarMode(@NonNull Activity activity, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sharedPreferences.getString("browser_model", "day").equals("night"))
                StatusBarUtils.setStatusBarColor(activity, type, false);
            else
                StatusBarUtils.setStatusBarColor(activity, type, true);
        }
    }

    /**
     * Launches the launcher activity of the explicitly named component in a new task. Exceptions
     * that come back to this method are printed.
     */
    public static void openWeChat(Context context){
        try {
            Intent intent = new Intent( Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            ActivityStateUtil.startActivity(context, intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isValidUrlOrHost(String url){
        try{
            if(url==null||url.length()==0||hasChineseChar(url)) return false;
            String hostname=extractHost(url);
            // words with spaces are a search, not a host
            if(hostname.equals("")||hostname.contains(" ")) return false;
            boolean isDomain=true;
            //有端口号的情况
            if(hostname.contains(":")){
                String[] hostAndPort=hostname.split(":");
                if(hostAndPort.length==0) return false;
                String port=hostAndPort[hostAndPort.length-1];
                // The length check runs before parseInt, so a long run of digits is rejected
                // instead of overflowing int.
                if(!isDigitsOnly(port)||port.length()>5||Integer.parseInt(port)>65535) return false;
                hostname=hostAndPort[0];
            }
            String[] labels = hostname.split("\\.");
            // A single label such as "abc", or a host that starts with a dot, is not treated as a
            // domain.
            isDomain = labels.length>1&&!labels[0].equals("");
            if(isDomain) {
                String tail = labels[labels.length - 1];
                String tldRegex = "^[A-Za-z]{2,}$";
                Pattern p = Pattern.compile(tldRegex);
                Matcher m = p.matcher(tail);
                isDomain = m.find();
            }
            // Hosts that are not domains get a second chance as a dotted IPv4 address.
            if(!isDomain) return isValidIpv4(hostname);
            return isDomain;
        }catch(Throwable e){
            ErrorLogger.logError(BrowserApplication.appContext,e);
        }
        return false;
    }

    public static String extractHost(String url){
        try{
            String[] parts = url.replaceAll("(?i)http(|s)://", "").split("/");
            return parts[0];
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Requires four dot-separated groups of 1 to 3 digits, each no more than 255. Leading zeros,
     * as in "010", are accepted.
     */
    private static boolean isValidIpv4(String ip){
        String ipRegex="\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        if(ip.matches(ipRegex)){
            String[]parts=ip.split("\\.");
            return Integer.parseInt(parts[0])<=255&&Integer.parseInt(parts[1])<=255&&Integer.parseInt(parts[2])<=255&&Integer.parseInt(parts[3])<=255;
        }
        return false;
    }

    /**
     * A file name for a page capture: the URL without scheme, other than letters, digits, '.', '-'
     * and '_' turned into '_', at most 100 characters, plus ".png".
     */
    public static String urlToFileName(String url) {
        String name = url.replaceAll("^[A-Za-z]+://", "").replaceAll("[^A-Za-z0-9._-]", "_");
        return (name.length() > 100 ? name.substring(0, 100) : name) + ".png";
    }

    /**
     * True when the URL is a results page of the default, Baidu or Sogou search engine (same
     * address before the query).
     */
    public static boolean isSearchResultUrl(String url) {
        Context context = BrowserApplication.appContext;
        com.cy.browser.settings.ConfigPrefs prefs = com.cy.browser.settings.ConfigPrefs.getInstance();
        // Only the text before the first "?" is compared, and a URL without "?" never matches, so
        // a bare engine home page is not a results page.
        String page = url.split("\\?")[0];
        for (String search : new String[]{prefs.getDefaultSearchUrl(context), prefs.getBaiduSearchUrl(context), prefs.getSougouSearchUrl(context)}) {
            if (url.contains("?") && page.equals(search.split("\\?")[0])) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceModel(){
        // Returns Build.MODEL in upper case.
        return android.os.Build.MODEL.toUpperCase();
    }

    public static boolean isDigitsOnly(String str) {
        // The pattern uses "*", so the empty string also counts as digits only.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
    /**
     * Parses the date as local midnight and divides the elapsed milliseconds by one day,
     * truncating. Example: a date 36 hours in the past gives 1. Future dates give 0 or a negative
     * number, and an unparseable date gives 0.
     */
    public static long daysSinceDate(String specificDate){
        // 创建一个SimpleDateFormat对象，并指定日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long days = 0;
        try {
            // 将字符串日期转换为Date对象
            Date startDate = sdf.parse(specificDate);

            // 获取当前日期
            Date currentDate = new Date();

            // 计算两个日期之间的时间差（毫秒数）
            long timeDiff = currentDate.getTime() - startDate.getTime();

            // 将时间差转换为天数
            days = timeDiff / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }
    /**
     * Same calculation as daysSinceDate. The long result is widened to double, so it is always a
     * whole number.
     */
    public static double daysSince(String specifiedDate){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long daysDiff = 0;
            try {
                Date inputDate = sdf.parse(specifiedDate);
                Date currentDate = new Date();
                long differenceInMillies = currentDate.getTime() - inputDate.getTime();
                long MILLISECONDS_IN_A_DAY = 1000 * 60 * 60 * 24;
                daysDiff = differenceInMillies / MILLISECONDS_IN_A_DAY;
            }catch (ParseException e) {
                e.printStackTrace();
            }
         return  daysDiff ;
    }
    public static Bitmap decodeBitmap(String base64) {
        Bitmap bitmap = null;
        try {
            // Decodes the whole string. Null is returned when decoding throws or when
            // BitmapFactory cannot read the bytes.
            byte[] bytes = Base64Utils.decodeRange(base64, 0, base64.length());
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Only URLs that contain getNewsDomain() are changed. On the "news" host, the last path
     * segment before "?" goes through transformKey and is split on '|'. A first field of "1"
     * builds a fixed article address from the second field, and any other value swaps the host. On
     * other hosts the domain is replaced and https becomes http. An exception or an empty result
     * returns the original URL.
     */
    public static String rewriteNewsUrl(Context context, String url){
        String newsUrl = "";
        try{
            String hostname = getNewsDomain();
            if (url.contains(hostname)) {
                if (url.contains("news" + hostname)) {
                    String id = url.substring(url.lastIndexOf("/") + 1).split("\\?")[0];
                    String[] parts = transformKey(id).split("\\|");
                    if(parts[0].equals("1")){
                        newsUrl = String.format("https://mini.eastday.com/mobile/%s.html?qid=YOUR_QID",parts[1]);
                    }else{
                        newsUrl = url.replaceAll("(?i)http(|s)://news.portal.example", "http://news.mirror.example");
                    }
                } else {
                    newsUrl = url.replaceAll("(?i)portal.example", "content.example").replaceAll("(?i)https://", "http://");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return !newsUrl.isEmpty()?newsUrl:url;
    }

    public static String getNewsDomain(){
        // The leading dot and trailing slash make contains() match a whole host suffix. Prefixing
        // "news" selects that subdomain.
        return ".portal.example/";
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // Null or finishing counts as destroyed. Below API 17 isDestroyed does not exist, so only
        // finishing is checked there.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false;
    }



    public static void showToastDelayed(Activity activity, String message, long delayMillis) {
        if (activity != null && !activity.isFinishing()) {
            // Does nothing if the Activity is null or finishing. Otherwise the toast is shown on
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Toast toast = android.widget.Toast.makeText(activity, message, Toast.LENGTH_LONG);
                    toast.show();
                    // 使用Handler延迟一定时间后取消Toast显示
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, delayMillis);
                }
            });}}

    public static int getSdkVersion() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Draws the WebView's drawing cache into a square that is then scaled by 0.1. In portrait the
     * side is the screen width, otherwise the WebView height. Example: a 1080-pixel-wide portrait
     * screen gives a 108×108 bitmap. Null is returned when the cache is null or cropping fails.
     */
    public static Bitmap captureWebView(Activity activity, WebView webView) {
        try {
            int width=getScreenWidth(activity);
            int height=getScreenHeight(activity);
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            Bitmap drawingCache = webView.getDrawingCache();

            Matrix matrix = new Matrix();
            float scale=0.1f;
            matrix.setScale(scale,scale);
            Bitmap bitmap=Bitmap.createBitmap(drawingCache, 0, 0, height>width?width:webView.getHeight(), height>width?width:webView.getHeight(), matrix, true);
            // The 0.1 scale makes createBitmap return a new bitmap, so the drawing cache can be
            // recycled and destroyed without affecting the result.
            if(drawingCache!=null&&!drawingCache.isRecycled()){
                drawingCache.recycle();
            }
            webView.destroyDrawingCache();
            return bitmap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The unit is chosen from the total, and the downloaded value uses the same unit. Example: 300
     * KiB of 800 KiB gives "300.0K/800.0K", and 10 MiB of 50 MiB gives "10.0M/50.0M". Above 1 GiB
     * total, a downloaded value under 1000 M keeps both parts in M.
     */
    public static String formatProgressSize(int downloaded, int total){
        DecimalFormat oneDecimal = new DecimalFormat("0.0" );
        float kbsize = downloaded * 1.0f / 1024f;
        float msize = kbsize / 1024f;
        float gsize = msize / 1024f;
        float totalKbsize = total * 1.0f / 1024f;
        float totalMsize = totalKbsize / 1024f;
        float totalGsize = totalMsize / 1024f;
        if (totalGsize > 1f) {
            if (msize < 1000f) {
                return oneDecimal.format(msize) + "M/" + oneDecimal.format(totalMsize) + "M";
            }
            return oneDecimal.format(gsize) + "G/" + oneDecimal.format(totalGsize) + "G";
        }
        if (totalKbsize < 1000f) {
            String kbtext = oneDecimal.format(kbsize);
            String kbshown = kbtext.startsWith("-") ? kbtext.substring(1, kbtext.length()) : kbtext;
            String totalKbtext = oneDecimal.format(totalKbsize);
            //去掉负号
            return kbshown + "K/" + (totalKbtext.startsWith("-") ? totalKbtext.substring(1, totalKbtext.length()) : totalKbtext) + "K";
        }
        return oneDecimal.format(msize) + "M/" + oneDecimal.format(totalMsize) + "M";
    }

    //反射开始
    public static void reloadWithProxy(Context context, WebView webview, String url) {
        try {
            // reflection method to start proxy
            Class applicationCls;
            Class apkCls;
            Field receiversField;
            // Records that a load already happened inside the loop, so the fallback load after the
            // loop is skipped.
            boolean reflectOnReceiver = false;

            applicationCls = Class.forName("android.app.Application");
            Field mLoadedApkField = applicationCls.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            // mLoadedApk is an Application field, so context must be the Application instance. Any
            // other context makes get() throw, and the catch only prints the error.
            Object mLoadedApk = mLoadedApkField.get(context);

            apkCls = Class.forName("android.app.LoadedApk");
            receiversField = apkCls.getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            // Each value is treated as a map whose keys are registered receiver objects. Those
            // keys are scanned by class name.
            Map receivers = (Map) receiversField.get(mLoadedApk);
            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((Map) receiverMap).keySet()) {
                    Class clazz = rec.getClass();
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
                        onReceiveMethod.invoke(rec, context, intent);

                        // 延时 1 秒后再加载
                        if (Tab.tabCount <= 1){
                            Thread.sleep(1000);
                            reflectOnReceiver = true;
                            webview.loadUrl(url);
                        }

                    }
                }
            }

            // When no listener was found, the URL is still loaded right away as long as at most
            // one tab is open.
            if (Tab.tabCount <= 1 && !reflectOnReceiver){
                webview.loadUrl(url);
            }

        }catch (Exception e){
            e.printStackTrace();
        }catch (NoClassDefFoundError e){
            e.printStackTrace();
        }
    }

}
//反射结束
