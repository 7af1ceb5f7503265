/*
 * Acts as the presenter between the browser activity, its TabManager and the MainController. The
 * activity forwards lifecycle, key, new-intent and activity-result calls here, and most view work
 * is handed on to the controller given by setController. The presenter also runs the download
 * side: it binds DownloadService, shows the download prompt, queues a download or holds it until
 * Wi-Fi is on, and pauses or resumes tasks when network and storage broadcasts arrive. It builds
 * the home-page site list from the history database and preferences, fetches and caches weather
 * with a chain of city lookups, and fetches the ad-block native library and rule files on
 * background threads. Broadcasts, worker threads and network callbacks all reach the views through
 * the single Handler built in the constructor, so setController must be called before that
 * handler's first posted task and before any broadcast arrives.
 */
package com.cy.browser.core.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.FullScreenUtils;
import com.cy.browser.SetDefaultActivity;
import com.cy.browser.ads.AdController;
import com.cy.browser.callback.ConfirmListener;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.cy.browser.entity.ContentEntity;
import com.cy.browser.entity.PageInfo;
import com.cy.browser.entity.WeatherInfo;
import com.cy.browser.event.ItemEvent;
import com.cy.browser.home.HomeFragment;
import com.cy.browser.home.NovelReaderFragment;
import com.cy.browser.share.BrowserMessenger;
import com.cy.browser.share.DefaultWebViewFactory;
import com.cy.browser.share.WebViewProvider;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.DeviceUtils;
import com.cy.browser.utils.DownloadDaoHolder;
import com.cy.browser.utils.FileChooserUtils;
import com.cy.browser.utils.HttpClient;
import com.cy.browser.utils.LibraryUtils;
import com.cy.browser.utils.PresenterRegistry;
import com.cy.browser.utils.ServiceUtils;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.view.BottomMenuDialog;
import com.cy.browser.view.dialog.PermissionDialog;
import com.cy.browser.view.mainlable.activity.LableActivity;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.cy.browser.yuedu.page.PageView;
import com.cy.browser.yuedu.service.ReadAloudService;
import com.ld.app.yiliubagame.GameListActivity;
import com.ld.app.yiliubagame.PlayActivity;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.listener.FindRequest;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeManager;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.AdUrlBuilder;
import com.tormetra.publiccode.util.AppPrefs;
import com.tormetra.publiccode.util.CacheDirs;
import com.tormetra.publiccode.util.FileCopier;
import com.tormetra.publiccode.util.PermissionConstants;
import com.tormetra.publiccode.view.BaseDialog;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;
import com.umeng.socialize.UMShareAPI;

import library.core.common.db.DownloadDatabaseHelper;
import library.core.common.db.DownloadTaskDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nativelib.loader.file.io.LibraryCopier;

import com.cy.browser.R;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class BrowserPresenter implements BrowserView, BrowserHost, FindRequest, LifecycleListener,
        ConfirmListener, EasyPermissions.PermissionCallbacks {
    /**
     * Null until DownloadService connects. startDownload and queueDownload call through it inside
     * a try, so a call made before the connection ends in their failure toast instead of a
     * download.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private NetworkReceiver networkReceiver;
    private boolean pendingSiteRefresh;
    private MainController controller;
    /**
     * Set by showDownloadDialog when the download table already lists a type 0 entry with the same
     * file name. The button handlers read it later, so it always describes the dialog that was
     * opened last.
     */
    private boolean fileAlreadyDownloaded;
    /**
     * siteTypeIndex, siteName, siteKey, siteImage and siteUrl are scratch fields for
     * loadSiteEntities. They keep their values between loop passes, so an entry that fails to read
     * takes the values of the entry before it.
     */
    private int siteTypeIndex;
    private BaseDialog searchEngineDialog;
    private String siteName;
    private BaseDialog downloadDialog;
    private PageView pageView;
    private MediaStateReceiver mediaReceiver;
    private String siteKey;
    /**
     * Pixel height of the download dialog: 213dp on Wi-Fi, or 278dp otherwise to leave room for
     * the mobile-data hint and the extra button row.
     */
    private int dialogHeight;
    /**
     * Newest intent handed to runWhenReady. Every call overwrites it, so the queued task always
     * sees the latest one.
     */
    private Intent pendingIntent;
    private String siteImage;
    private String siteUrl;
    private BrowserWebView webView;
    private WeatherInfo weatherInfo;
    private BaseDialog fileInfoDialog;
    /**
     * Set by the collection broadcast. The next onResume hides the read guide and clears it again.
     */
    private boolean collectionRefresh = false;
    public String appName = "";
    /**
     * These request codes double as Handler message codes. downloadSoFile and downloadAbpRules
     * post fileRequestCode, soRequestCode and dbRequestCode, and handleMessage acts on those
     * values; permissionRequestCode and fileRequestCode are also matched in onActivityResult and
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 5002;
    private final int fileRequestCode = 5003;
    private final int dbRequestCode = 5004;
    private final int soRequestCode = 5005;
    protected ServiceConnection serviceConnection;
    /**
     * Shows the toolbars. The constructor posts it once, after the decor view's first pass, so the
     * controller has to be set by then.
     */
    private Runnable controllerStarter;
    private BroadcastReceiver downloadReceiver;
    /**
     * Set by the plugin download broadcast so the duplicate check in the download dialog lets a
     * file through even when its name is already in the download table. A file found on disk still
     * blocks the download. The flag is reset whenever the check ends in the file-exists dialog.
     */
    private boolean pausedByNetwork;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the presenter. Worker threads and network callbacks send messages here so that views are
     * touched only on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private ArrayList<ContentEntity> siteList;
    /**
     * Blocks re-entry into downloadApk. It is set and cleared within a single call, so it only
     * guards against a nested call.
     */
    private boolean apkDownloading;
    private boolean paused;
    /**
     * True while a runWhenReady task is queued. Further calls only replace pendingIntent and do
     * not queue a second task.
     */
    private boolean intentPending;
    private Activity activity;
    /**
     * Can be null when the history database could not be opened. loadSites, saveHistory and
     * clearHistory check for null or rebuild it before use.
     */
    private PageDao historyDao;
    private DownloadTaskDb downloadDao;
    private TabManager tabManager;
    private WebViewProvider webViewProvider;

    /**
     * The order of the steps matters. The service connection, receivers and handler are built
     * first because binding and registering can call them at once. The DAOs exist before
     * TabManager, the provider and the service binding, because onServiceConnected reads
     * downloadDao. loadSites and loadWeather run last since they need the DAOs and the handler.
     */
    public BrowserPresenter(Activity activity) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    downloadBinder = (DownloadService.DownloadBinder) binder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every connection. resumePendingDownloads also stamps
                // AppConfig.lastCheckTime, so NetworkReceiver ignores connectivity broadcasts
                // until the service has connected once.
                resumePendingDownloads();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        controllerStarter = new Runnable() {
            @Override
            public void run() {
                controller.showToolbars();
            }
        };
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts without an action are dropped, because the switch below cannot take a
                // null string.
                if (action == null) {
                    return;
                }
                switch (action) {
                    // Re-download request. Mode 1 makes startDownload also insert the entity into
                    // the download table and send refresh broadcast type 3 instead of type 1.
                    case "download_file_redownload_fast": {
                        DownloadEntity entity = (DownloadEntity) intent.getSerializableExtra("downloadEntity");
                        startDownload(entity, Boolean.TRUE, 1);
                        break;
                    }
                    // A non-empty URL takes the same path as a WebView download through
                    // onDownloadStart. pausedByNetwork is set first so the dialog's duplicate-name
                    // check does not block a file already in the table.
                    case "com.popapkPlugin.down_app": {
                        String url = intent.getStringExtra("url");
                        if (url != null && !"".equals(url)) {
                            pausedByNetwork = true;
                            downloadUrl(url);
                        }
                        break;
                    }
                    case "com.ixteza.popapk.HideTitlBar":
                        controller.hideTopBar();
                        break;
                    // Creates a task without starting it. The entity goes into the download table
                    // with the file name taken after the last slash, for example .../files/v2.apk
                    // gives v2.apk, and a delayed toast says the download will start once Wi-Fi is
                    // connected.
                    case "com.popapk.update": {
                        String url = intent.getStringExtra("url");
                        DownloadEntity entity = new DownloadEntity(url);
                        DataMigrationUtils.showToastDelayed(activity, "下载任务已创建，将在接入WIFI后下载", 3000L);
                        Boolean hasNet = DataMigrationUtils.isWifiConnected(BrowserPresenter.this.activity);
                        entity.FileName = url.substring(url.lastIndexOf("/") + 1);
                        if (hasNet != null) {
                            entity.connectType = 1;
                        }
                        downloadDao.insert(entity);
                        ConfigPrefs.setShowDownloadNotice(BrowserPresenter.this.activity, true);
                        controller.refreshDownloadBadge();
                        break;
                    }
                    // Tells every tab's home fragment to refresh its labels, then moves the
                    // current tab's home fragment back to its first page.
                    case "com.tormetra.label.refresh": {
                        refreshHomeFragments();
                        HomeFragment homeFragment = (HomeFragment) ((FragmentActivity) BrowserPresenter.this.activity)
                                .getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
                        if (homeFragment != null) {
                            homeFragment.selectPage(0);
                        }
                        break;
                    }
                    // Only a flag is set here. onResume does the work, because the broadcast can
                    // arrive while the activity is in the background.
                    case "collection_hwz":
                        collectionRefresh = true;
                        break;
                    // Leaving full screen: shows the toolbars and bottom bar again, saves the
                    // screen state, sets the global exitedFullScreen flag and reapplies the theme
                    // mode.
                    case "com.ixteza.popapk.quitFull":
                        controller.hidePageProgress();
                        controller.setToolbarsVisible(true);
                        FullScreenUtils.saveScreenState(BrowserPresenter.this.activity);
                        controller.onShowBottomBar();
                        BrowserApplication.exitedFullScreen = true;
                        controller.applyThemeMode(null);
                        break;
                    default:
                        break;
                }
            }
        };
        pausedByNetwork = false;
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // Message 100 carries a Bundle with an index string and a JSON string.
                // JSONObject.quote makes the JSON a JavaScript string literal, so index 2 runs
                // buildLable("...",2); in the current tab's page, and any error from the script
                // call is swallowed.
                if (what == 100) {
                    Bundle data = (Bundle) message.obj;
                    int index = Integer.parseInt(data.getString("index"));
                    String js = "buildLable(" + JSONObject.quote(String.valueOf(data.getString("json"))) + ","
                            + index + ");";
                    try {
                        getCurrentTab().getWebView().evaluateJavascript(js, null);
                    } catch (Exception e) {
                    }
                } else if (what == 101) {
                    // Message 101 opens the label editor with request code 102, passing the index
                    // and size. onActivityResult then selects the page the editor returns.
                    // overridePendingTransition(0, 0) turns off the opening animation.
                    Bundle data = (Bundle) message.obj;
                    Intent intent = new Intent(BrowserPresenter.this.activity, LableActivity.class);
                    intent.putExtra("index", data.getString("index"));
                    intent.putExtra("size", data.getInt("size"));
                    BrowserPresenter.this.activity.startActivityForResult(intent, 102);
                    BrowserPresenter.this.activity.overridePendingTransition(0, 0);
                } else if (what == 103) {
                    ((Integer) message.obj).intValue();
                } else if (what == 104) {
                    // Sent by checkFeedbackMessages from its worker thread, so the badge is
                    // refreshed on the handler's thread.
                    controller.refreshDownloadBadge();
                } else if (what == 1001) {
                    // Sent by parseWeather. Home fragments are tagged "home" plus the owning tab's
                    // hashCode, and only the current tab's fragment receives the weather.
                    HomeFragment homeFragment = (HomeFragment) ((FragmentActivity) BrowserPresenter.this.activity)
                            .getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
                    if (homeFragment != null) {
                        homeFragment.showWeather(weatherInfo);
                    }
                } else {
                    switch (what) {
                        // fileRequestCode and soRequestCode are posted 300 ms after a library or
                        // rule download succeeds, and send a local broadcast with empty file
                        // fields and type 5002. dbRequestCode is posted 1300 ms after the download
                        // and reloads the current tab's ad-block engine, so the reload comes after
                        // the broadcast.
                        case fileRequestCode:
                        case soRequestCode: {
                            Intent intent = new Intent("MY_NEW_LIFEFORM");
                            intent.putExtra("filename", "");
                            intent.putExtra("filepath", "");
                            intent.putExtra("filetype", 5002);
                            LocalBroadcastManager.getInstance(BrowserPresenter.this.activity).sendBroadcast(intent);
                            break;
                        }
                        case dbRequestCode:
                            tabManager.getCurrentTab().reloadAdblockEngine();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        siteList = new ArrayList<>();
        apkDownloading = false;
        paused = false;
        intentPending = false;
        this.activity = activity;
        // Either database can be unavailable, which leaves its DAO null. DownloadDaoHolder then
        // holds null too, until reloadDatabases sets it again.
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        SQLiteDatabase downloadDatabase = DownloadDatabaseHelper.getInstance(this.activity).getDatabase();
        if (database != null) {
            historyDao = new PageDao(database, BrowserApplication.getInstance());
        }
        if (downloadDatabase != null) {
            downloadDao = new DownloadTaskDb(downloadDatabase, BrowserApplication.getInstance());
        }
        DownloadDaoHolder.setDownloadDao(downloadDao);
        // TabManager is built before the WebView factory, because the factory receives it. Tabs
        // themselves are created later, by restoreTabs through handleIntent.
        tabManager = new TabManager(this);
        webViewProvider = new DefaultWebViewFactory(activity, this, tabManager);
        BrowserMessenger.init(this, this.activity);
        // BIND_AUTO_CREATE starts the service if needed. onServiceConnected arrives later on the
        // main thread and resumes pending downloads.
        this.activity.bindService(new Intent(BrowserApplication.getInstance(), DownloadService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        registerReceivers(this.activity);
        // The double post delays showing the toolbars until the decor view has been attached and
        // laid out, and then until the handler's queue reaches the task.
        this.activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(controllerStarter);
            }
        });
        // Registers this presenter so code elsewhere can reach it through PresenterRegistry.
        PresenterRegistry.getInstance().register(this);
        // Both loaders run once here. getSiteList reloads the sites only if the list is still
        // empty, and loadWeather may serve the weather from cache.
        loadSites();
        loadWeather();
        NovelTranscodeManager.init(this.activity);
    }

    private void openTab(String url) {
        tabManager.createTabWithUrl(url);
    }

    /**
     * Starts or resumes one video task in the shared video download manager and refreshes the
     * download badge. Any failure is only logged, so callers looping over tasks carry on with the
     * next one.
     */
    private void saveVideoTask(VideoTaskItem itemTask, Boolean hasNet) {
        try {
            com.media.cache.VideoDownloadManager.getInstance().startDownload(itemTask);
            controller.refreshDownloadBadge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coalesces bursts of intents. Each call stores the intent, and only the first call of a burst
     * posts a task, which runs later with whatever pendingIntent holds at that time. For example,
     * three connectivity broadcasts in one main-loop pass lead to a single callback with the third
     * intent. Without a handler, the callback runs at once.
     */
    private void runWhenReady(Intent intent, IntentCallback callback) {
        try {
            pendingIntent = intent;
            if (intentPending) return;
            Handler currentHandler = handler;
            if (currentHandler == null) {
                callback.accept(intent);
                return;
            }
            intentPending = true;
            // A zero delay still defers the task until the current message has finished, which
            // gives later broadcasts time to replace pendingIntent.
            currentHandler.postDelayed(() -> runPendingIntent(callback), 0);
        } catch (Exception e) {
            e.printStackTrace();
            // If queuing fails, the callback runs at once with the stored intent. intentPending
            // keeps its value in that case.
            callback.accept(pendingIntent);
        }
    }


    /**
     * Prompts for a normal (non-APK) download. On Wi-Fi the prompt offers only a download button.
     * On other networks it also offers to wait for Wi-Fi. Both paths first refuse a file that
     * already exists on disk or is already listed in the download table.
     */
    private void showDownloadDialog(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!DeviceUtils.isStorageAvailable()) {
            Toast.makeText(activity, activity.getString(R.string.storage_dialog_message), Toast.LENGTH_SHORT).show();
        } else {
            // Only one download dialog at a time. A second download request while one is showing
            // is dropped.
            if (isDownloadDialogShowing()) {
                return;
            }

            hideKeyboard();
            if (activity == null) {
                return;
            }

            // The result has three states. null makes the method return before the dialog is
            // shown; true or false chooses the layout.
            final Boolean hasNet = DataMigrationUtils.isWifiConnected(getActivity());
            downloadDialog = new BaseDialog(activity, R.style.MyDialogStyle);
            downloadDialog.setCancelable(false);

            // The dialog object is created before this check but is shown only after it passes, so
            // isDownloadDialogShowing stays false on every early return.
            if (hasNet == null || downloadDao == null || activity == null || activity.isFinishing()) {
                return;
            }

            downloadDialog.show();

            Window window = downloadDialog.getWindow();
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog spans the full display width and sits at the bottom of the screen. The
            // layout is set after show() because the window's views exist only once it is shown.
            layoutParams.width = (int) ((double) defaultDisplay.getWidth() * 1.0);
            dialogHeight = hasNet ? DataMigrationUtils.dpToPx(213) : DataMigrationUtils.dpToPx(278);
            layoutParams.height = dialogHeight;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setContentView(R.layout.download_dialog_v2);
            window.setWindowAnimations(R.style.mystyle);

            TextView nameView = window.findViewById(R.id.tv_normal_downloaddialog_name);
            TextView sizeView = window.findViewById(R.id.tv_normal_downloaddialog_size);
            TextView mobileHint = window.findViewById(R.id.tv_normal_downloaddialog_mobile_hint);
            RelativeLayout sureStartLayout = window.findViewById(R.id.ll_sure_start);
            Button sureDownload = window.findViewById(R.id.sure_download);
            Button normalDownload = window.findViewById(R.id.normaldown);
            TextView linkDownload = window.findViewById(R.id.tv_link_download);

            linkDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.cancel();
                    getCurrentTab().hideKeyboardAfterDownload();
                }
            });

            // A length of zero or less is shown as unknown, and the mobile hint then leaves out
            // the data-cost clause. For example, 5242880 bytes gives a formatted size, and the
            // hint names it as the data the download would use.
            String sizeString = contentLength <= 0 ? "未知" : DataMigrationUtils.formatSizeAdaptive(contentLength);
            if (sizeString != null) {
                sizeView.setText(sizeString);
                mobileHint.setText("当前为非WIFI网络，" + (sizeString.equals("未知") ? "" : "下载会耗费" + sizeString + "流量，") + "确认下载吗？");
            }

            Uri parsedUrl = Uri.parse(url);

            // Type 0 marks a normal file download. The duplicate check below compares only against
            // type 0 entries.
            final DownloadEntity entity = new DownloadEntity(parsedUrl.toString());
            entity.downloadType = 0;

            String fileName = ActivityStateUtil.getFileName(url, contentDisposition);
            entity.FileName = fileName;
            nameView.setText(fileName);
            // Matches by file name alone, so two different URLs that end in the same name count as
            // duplicates.
            ArrayList<DownloadEntity> downloadEntities = downloadDao.getEntities(0);
            fileAlreadyDownloaded = false;
            for (int i = 0; i < downloadEntities.size(); i++) {
                String name = downloadEntities.get(i).FileName;
                if (name.equals(entity.FileName)) {
                    fileAlreadyDownloaded = true;
                    break;
                }
            }


            // 判断网络状态
            if (hasNet) {
                // On Wi-Fi the confirm row and the link are hidden. sureDownload only closes the
                // dialog, and the download itself runs from normalDownload.
                sureStartLayout.setVisibility(View.GONE);
                linkDownload.setVisibility(View.GONE);
                sureDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.cancel();
                        getCurrentTab().hideKeyboardAfterDownload();
                    }
                });
            } else {
                // On mobile data, sureDownload is relabelled to wait for Wi-Fi, and the link
                // button lets the user close the dialog without downloading.
                sureStartLayout.setVisibility(View.VISIBLE);
                linkDownload.setVisibility(View.VISIBLE);
                sureDownload.setText("等待WIFI时下载");
                sureDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.cancel();
                        final Boolean hasNet = DataMigrationUtils.isWifiConnected(activity);

                        // A download is refused if the file exists in the app's APK folder or in
                        // the removable-card fallback folder. It is also refused if the name is
                        // already in the table, unless pausedByNetwork allows it.
                        if (!DeviceUtils.fileExists(AppConfig.storageRoot + AppConfig.appFolder + File.separator + AppConfig.apkFolder + File.separator + entity.FileName)
                                && !DeviceUtils.fileExists(BrowserApplication.removableCardFolder + AppConfig.fallbackFolder + entity.FileName)
                                && (!fileAlreadyDownloaded || pausedByNetwork)) {
                            DataMigrationUtils.showToastDelayed(activity, "下载任务已创建，将在接入WIFI后下载", 4000);
                            if (hasNet != null) {
                                // connectType 0 marks a task created on Wi-Fi and 1 one created on
                                // another network. An unknown state leaves the entity's default.
                                entity.connectType = hasNet ? 0 : 1;
                            }
                            // The entity is only stored, not given to the service.
                            // resumePendingDownloads and NetworkReceiver later start table entries
                            // whose ifPause is 0 once Wi-Fi is connected.
                            downloadDao.insert(entity);
                            ConfigPrefs.setShowDownloadNotice(activity, true);
                            controller.refreshDownloadBadge();
                        } else {
                            pausedByNetwork = false;
                            // Both callbacks are empty. The dialog only tells the user that the
                            // file already exists.
                            PermissionDialog permissionDialog = new PermissionDialog(activity, new PermissionDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                }

                            }, R.style.dialog);
                            permissionDialog.setTitle(activity.getString(R.string.file_exist));
                            permissionDialog.setMessage("");
                            permissionDialog.setButtonText("确认");
                            permissionDialog.setCancelable(true);
                            permissionDialog.show();
                        }
                        getCurrentTab().hideKeyboardAfterDownload();
                    }
                });
            }

            // Downloads right away on whatever network is up, through queueDownload, after the
            // same existing-file check as the wait-for-Wi-Fi button.
            normalDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.cancel();
                    if (!DeviceUtils.fileExists(AppConfig.storageRoot + AppConfig.appFolder + File.separator + AppConfig.apkFolder + File.separator + entity.FileName)
                            && !DeviceUtils.fileExists(BrowserApplication.removableCardFolder + AppConfig.fallbackFolder + entity.FileName)
                            && (!fileAlreadyDownloaded || pausedByNetwork)) {
                        queueDownload(entity);
                    } else {
                        pausedByNetwork = false;
                        PermissionDialog permissionDialog = new PermissionDialog(activity, new PermissionDialog.Callback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {
                            }

                        }, R.style.dialog);
                        permissionDialog.setTitle(activity.getString(R.string.file_exist));
                        permissionDialog.setMessage("");
                        permissionDialog.setButtonText("确认");
                        permissionDialog.setCancelable(true);
                        permissionDialog.show();
                    }
                    getCurrentTab().hideKeyboardAfterDownload();
                }
            });

        }
    }

    /**
     * Tells the download list to refresh. type is 1 after a start in mode 0, 2 after a pause and 3
     * after a re-download in mode 1. The cast needs result to implement Serializable.
     */
    private void sendRefreshBroadcast(Object result, int type) {
        Intent intent = new Intent("cy.browser.core.controller.sendbroadrefreshui");
        intent.putExtra("type", type);
        intent.putExtra("entity", (Serializable) result);
        activity.sendBroadcast(intent);
    }

    /**
     * Second step of the city lookup. An empty answer or a failure moves on to fetchDefaultConfig.
     */
    private void fetchCityFromSohu() {
        StatsReporter.getAsync(activity, "https://pv.sohu.com/cityjson",
                result -> handleIpResponse(result),
                error -> onCityFetchFailed(error));
    }


    /**
     * Builds siteList from the history database. An empty database is filled from the site
     * preferences, or from the built-in JSON when those are empty too. A non-empty database has
     * the preference sites added to it when any stored site has an image. addSites then appends
     * the entries and the trailing add-site entry.
     */
    private void loadSites() {
        // The database may still be unavailable, so the DAO can be built on a null database. The
        // null check that follows only covers the DAO reference.
        if (historyDao == null) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
            historyDao = new PageDao(database, BrowserApplication.getInstance());
        }

        PageDao pageDao = historyDao;
        if (pageDao == null) return;

        ArrayList<ContentEntity> allData = pageDao.getAll();
        ArrayList<ContentEntity> sitePrefs = loadSiteEntities();

        String message = allData.size() + "_" + sitePrefs.size();

        // When the database is empty, it is replaced with whatever list is about to be shown, so
        // later loads and the label editor read the same rows.
        if (allData.size() == 0) {
            if (sitePrefs.size() > 0) {
                historyDao.replaceAll(sitePrefs);
                allData = historyDao.getAll();
            } else {
                allData.addAll(parseSites("{\"siteid\":[\"260\",\"265\",\"588\",\"603\",\"574\",\"589\",\"606\",\"636\",\"593\",\"486\",\"105\",\"587\",\"463\",\"348\",\"577\",\"664\",\"580\",\"484\",\"483\"],\"url\":[\"https://m.baidu.com/\",\"https://wap.sogou.com/?bid=YOUR_SOGOU_BID\",\"http://m.sohu.com/\",\"https://xw.qq.com/index.htm\",\"https://news.sina.cn\",\"http://3g.163.com/\",\"http://i.ifeng.com/\",\"http://sites.example/websites/newwebsites.aspx\",\"http://wap.eastmoney.com/\",\"https://www.tmall.com/\",\"http://jump.luna.58.com/i/28xs\",\"https://m.autohome.com.cn/\",\"http://m.jd.com/\",\"http://m.iqiyi.com\",\"https://sports.sina.cn\",\"http://m.budejie.com/\",\"https://m.suning.com/\",\"http://i.meituan.com/\",\"http://www.amazon.cn/\"],\"title\":[\"\u767e\u5ea6\",\"\u641c\u72d7\",\"\u641c\u72d0\",\"\u817e\u8baf\",\"\u65b0\u6d6a\",\"\u7f51\u6613\",\"\u51e4\u51f0\u7f51\",\"\u7f51\u5740\u5168\",\"\u4e1c\u8d22\",\"\u5929\u732b\",\"\u540c\u57ce\",\"\u8f66\u4e4b\u5bb6\",\"\u4eac\u4e1c\",\"\u7231\u5947\u827a\",\"\u4f53\u80b2\",\"\u545c\u7b11\u8bdd\",\"\u82cf\u5b81\",\"\u7f8e\u56e2\",\"\u4e9a\u9a6c\u900a\"],\"key\":[\"baidu\",\"sina\",\"qq\",\"sohu\",\"163\",\"ifeng\",\"youku\",\"iqiyi\",\"tmall\",\"jd\",\"vip\",\"caipiao\",\"tuniu\",\"58\",\"dongcai\",\"dongman\",\"chuanqi\",\"koudaiyao\",\"pata\"],\"img\":[\"20180919200659_4228\",\"20180919175232_5820\",\"20180919200840_3841\",\"20180919201534_5506\",\"20180919201704_11086\",\"20180919202002_5967\",\"20180919202042_7247\",\"20180919202130_1999\",\"20180919202202_3458\",\"tmall\",\"20180919202328_8584\",\"20180919202418_2401\",\"20180919202505_1980\",\"20180919202532_4200\",\"20180919202619_18889\",\"20180919202651_1750\",\"suning\",\"meituan\",\"amazon\"]}"));
                // stored, so that the label editor (LableActivity) edits the list the page shows
                historyDao.replaceAll(allData);
            }
        } else {
            // The loop stops at the first site with a non-null image, so the local list holds at
            // most one item and only tests whether such a site exists. When it does, every
            // preference site is inserted and the database is read again.
            if (sitePrefs.size() > 0) {
                List<String> siteList = new ArrayList<>();
                for (int i = 0; i < allData.size(); i++) {
                    if (allData.get(i).getImage() != null) {
                        siteList.add(allData.get(i).getImage());
                        break;
                    }
                }
                if (siteList.size() > 0) {
                    for (int i = 0; i < sitePrefs.size(); i++) {
                        String url = sitePrefs.get(i).getUrl();
                        String title = sitePrefs.get(i).getTitle();
                        String key = sitePrefs.get(i).getKey();
                        String image = sitePrefs.get(i).getImage();
                        int siteId = sitePrefs.get(i).getSiteId();
                        historyDao.insertSite(title, url, key, image, siteId);
                    }
                    allData = historyDao.getAll();
                }
            }
        }
        addSites(allData);
    }

    /**
     * Reads parallel title, url, img and key arrays by index, with the title array setting the
     * count. A shorter array yields an empty string for the missing places, and any absent array
     * throws and is caught, leaving the list built so far. siteid is not read, so those entities
     * keep the default site id.
     */
    private List<ContentEntity> parseSites(String jsonString) {
        List<ContentEntity> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray titles = json.optJSONArray("title");
            JSONArray urls = json.optJSONArray("url");
            JSONArray imgs = json.optJSONArray("img");
            JSONArray keys = json.optJSONArray("key");

            for (int i = 0; i < titles.length(); i++) {
                ContentEntity entity = new ContentEntity();
                entity.setTitle(titles.optString(i));
                entity.setUrl(urls.optString(i));
                entity.setImage(imgs.optString(i));
                entity.setKey(keys.optString(i));
                list.add(entity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Builds entities from five parallel preference arrays, using the title count. If any of
     * title, url, image or key is missing, the list is empty. The index field records each entry's
     * position.
     */
    private ArrayList<ContentEntity> loadSiteEntities() {
        ArrayList<ContentEntity> list = new ArrayList<>();

        JSONArray titles = com.cy.browser.settings.ConfigPrefs.getInstance().getSiteTitles();
        JSONArray urls = com.cy.browser.settings.ConfigPrefs.getInstance().getSiteUrls();
        JSONArray images = com.cy.browser.settings.ConfigPrefs.getInstance().getSiteImages();
        JSONArray keys = com.cy.browser.settings.ConfigPrefs.getInstance().getSiteKeys();
        JSONArray siteIds = com.cy.browser.settings.ConfigPrefs.getInstance().getSiteIds();

        if (titles == null || urls == null || images == null || keys == null) {
            return list;
        }

        for (int i = 0; i < titles.length(); i++) {
            ContentEntity entity = new ContentEntity();
            entity.setIndex(i);
            // A JSONException here leaves the scratch fields as they were, so the entity copies
            // the previous entry's values, or null for the first entry.
            try {
                siteUrl = (String) urls.get(i);
                siteName = (String) titles.get(i);
                siteImage = (String) images.get(i);
                siteKey = (String) keys.get(i);
                siteTypeIndex = siteIds.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            entity.setUrl(siteUrl);
            // A null result from truncateByWidth means the full name is kept.
            String truncated = DataMigrationUtils.truncateByWidth(siteName);
            String finalName = (truncated == null) ? siteName : truncated;
            entity.setTitle(finalName);
            entity.setImage(siteImage);
            entity.setKey(siteKey);
            entity.setType(0);
            entity.setSiteId(siteTypeIndex);
            list.add(entity);
        }
        return list;
    }

    /**
     * Uses cached weather until its expiry time. With a chosen city it fetches that city's weather
     * and also runs the IP city lookup. With no city it fetches without a city parameter, and
     * handleWeatherResponse then stores the answer as the current city.
     */
    private void loadWeather() {
        String currentCity = ConfigPrefs.getCurrentChoiceCity(activity);
        long weatherExpiry = ConfigPrefs.getWeatherTime(activity);
        // The stored value is an expiry time, not the fetch time. handleWeatherResponse sets it
        // ten minutes ahead, and onPermissionsGranted resets it to 0 to force a fetch.
        if (System.currentTimeMillis() < weatherExpiry) {
            String cachedWeatherJson = ConfigPrefs.getStringOrEmpty(activity, "weather_json");
            parseWeather(cachedWeatherJson);
        } else if (!currentCity.isEmpty()) {
            String baseUrl = com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/AppSettings.ashx?type=19";
            String fullUrl;
            String displayName;
            // A chosen city is stored either as district,city or as a single city name. For
            // example, A,B requests &city=B&area=A and displays A, while B alone requests &city=B
            // and displays B.
            if (currentCity.contains(",")) {
                String[] parts = currentCity.split(",");
                String cityName = parts[1];
                String districtName = parts[0];
                fullUrl = baseUrl + "&city=" + cityName + "&area=" + districtName;
                displayName = districtName;
            } else {
                fullUrl = baseUrl + "&city=" + currentCity;
                displayName = currentCity;
            }
            fetchWeather(fullUrl, displayName, false);
            fetchIpCity();
        } else {
            String weatherApiUrl = com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/AppSettings.ashx?type=19";
            fetchWeather(weatherApiUrl, "", true);
        }
    }

    /**
     * Appends the sites and then an add entry whose URL lists the non-zero site ids,
     * comma-separated. For example, ids 260, 0 and 588 give siteid=260,588, and no ids give an
     * empty value.
     */
    private void addSites(ArrayList<ContentEntity> sites) {
        siteList.addAll(sites);
        String idString = "";
        for (int i = 0; i < sites.size(); i++) {
            String siteId = "" + sites.get(i).getSiteId();
            if (!siteId.equals("0")) {
                idString += siteId + ",";
            }
        }
        if (!idString.equals("")) {
            idString = idString.substring(0, idString.length() - 1);
        }
        String moreUrl = com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/site.aspx?siteid=" + idString;

        ContentEntity moreSite = new ContentEntity();
        moreSite.setTitle("添加");
        moreSite.setUrl(moreUrl);
        moreSite.setImage("addweburl");
        siteList.add(moreSite);
        if (pendingSiteRefresh) {
            HomeFragment homeFragment = (HomeFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("home" + getCurrentTab().hashCode());
            if (homeFragment != null) {
                homeFragment.refreshAllPages();
            }
            pendingSiteRefresh = false;
        }
    }

    /**
     * Runs on a worker thread started by downloadAdblockLibrary. It makes up to three tries, waits
     * three seconds after each failed one, and accepts the zip only when its MD5 equals the
     * expected value. It then unzips the zip, copies the library into the app's private lib folder
     * and schedules the handler messages.
     */
    private void downloadSoFile(String libraryName, String targetDir, String expectedMd5,
                                String targetSoPath, File appLibDir, Context context) {
        if (activity == null) return;
        boolean success = false;
        int retryCount = 0;
        while (!success && retryCount < 3) {
            // The first try uses the first base address, and the retries use the second.
            String baseAddress = retryCount == 0 ? "https://cdn.example/so/" : "http://cdn.example/so/";
            String downloadUrl = baseAddress + libraryName + ".zip";
            String logMessage = "开始下载: " + downloadUrl;

            String zipTargetPath = targetDir + libraryName + ".zip";
            File zipFile = new File(zipTargetPath);
            // A zip left from an earlier try is deleted, so the checksum covers only this
            // download.
            if (zipFile.exists()) {
                zipFile.delete();
            }

            try (InputStream is = new URL(downloadUrl).openConnection().getInputStream();
                 OutputStream fileStream = new FileOutputStream(zipTargetPath)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fileStream.write(buffer, 0, bytesRead);
                }
                fileStream.close();
                is.close();

                // On a match, targetSoPath must hold the extracted library, since LibraryCopier
                // copies that file into appLibDir.
                String fileMd5 = ActivityStateUtil.getFileMd5(zipFile);
                if (fileMd5.equals(expectedMd5)) {
                    DeviceUtils.unzipFile(zipFile, targetDir, null);
                    LibraryCopier.copyFile(new File(targetSoPath), appLibDir);
                    success = true;
                    handler.sendEmptyMessageDelayed(fileRequestCode, 300);
                    handler.sendEmptyMessageDelayed(dbRequestCode, 1300);
                    // success is now true, so continue ends the loop.
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed connection or write counts as a try. After the third, one error report
                // with the URL-encoded message is sent and the loop ends, without the handler
                // messages.
                retryCount++;
                if (retryCount >= 3) {
                    try {
                        String statUrl = AdUrlBuilder.buildUrl(context, "sofiledownloaderror") + "&errormessage="
                                + URLEncoder.encode(e.getMessage(), "utf-8");
                        StatsReporter.send(context, statUrl);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                continue;
            }

            // The checksum did not match.
            retryCount++;
            if (retryCount >= 3) {
                try {
                    String errorMsg = "下载失败";
                    String statUrl = AdUrlBuilder.buildUrl(context, "sofiledownloaderror") + "&errormessage=" + errorMsg;
                    StatsReporter.send(context, statUrl);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(3000);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the first tabs for a fresh activity. Tabs are restored only when no tab is current,
     * the count is 0 and restoring is enabled. Otherwise one start-page tab opens. The launch
     * intent is then routed: a push URL, a data URI, or reopening a game screen. canRestore is
     * cleared at the end, so a saved list is used at most once.
     */
    private void restoreTabs(Intent intent) {
        if (tabManager.getCurrentIndex() == -1) {
            if (ConfigPrefs.getTestNum(activity) == 0 && ConfigPrefs.getRestoreWebView(activity)) {
                String urlsString = ConfigPrefs.getWebUrls(activity);
                urlsString = urlsString.substring(1);
                String[] urls = urlsString.split("\\^");
                // The saved list is used only if it has exactly as many URLs as the saved tab
                // count. Otherwise a single start-page tab opens.
                if (ConfigPrefs.getCanRestore(activity) && urls.length == ConfigPrefs.getTabCount(activity)) {
                    for (int i = 0; i < urls.length; i++) {
                        String url = urls[i];
                        // The tab at the saved position is opened through openBlankTab, which
                        // activates it, and it gets its URL through restoreUrl. The other tabs
                        // load through openTab.
                        if (ConfigPrefs.getCurrentPosition(activity) == i) {
                            ConfigPrefs.setCurrentPosition(activity, i);
                            Tab tab = openBlankTab();
                            if (url != null && !url.equals("null") && !url.equals("") && !url.startsWith("file://")) {
                                tab.restoreUrl(url);
                            }
                        } else if (url != null && !url.equals("null") && !url.equals("")) {
                            openTab(url);
                        }
                    }
                    ConfigPrefs.setTabCount(activity, urls.length);
                } else {
                    openBlankTab();
                    ConfigPrefs.setCurrentPosition(activity, 0);
                    ConfigPrefs.setTabCount(activity, 1);
                }
            } else {
                openBlankTab();
                ConfigPrefs.setCurrentPosition(activity, 0);
                ConfigPrefs.setTabCount(activity, 1);
            }
            // The history DAO is rebuilt because the database may have become available after the
            // constructor ran.
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
            if (database != null) {
                historyDao = new PageDao(database, BrowserApplication.getInstance());
            }
            // A url extra takes priority over the intent's data URI. Game URLs open the game list,
            // and other URLs load in the current tab.
            if (intent != null) {
                String pushUrl = intent.getStringExtra("url");
                if (pushUrl != null) {
                    handlePushNews(pushUrl);
                    if (AppConfig.isGameUrl(pushUrl)) {
                        int isShortCut = intent.getIntExtra("isShortCut", 0);
                        openGameList(pushUrl, isShortCut);
                    } else {
                        tabManager.getCurrentTab().loadUrl(pushUrl, null);
                    }
                } else {
                    String webView_url = intent.getDataString();
                    if (webView_url != null) {
                        tabManager.getCurrentTab().loadUrl(webView_url, null);
                    } else {
                        // With no URL at all, the game screen is reopened when the stored
                        // activityindex is 3 (game list) or 4 (play) and the same restore
                        // conditions hold. A non-numeric stored value makes parseInt throw here.
                        int activityindex = Integer.parseInt(com.cy.browser.settings.ConfigPrefs.getInstance().getString("activityindex", "-1"));
                        if (ConfigPrefs.getTestNum(activity) == 0 && activityindex != -1 && ConfigPrefs.getRestoreWebView(activity)
                                && (activityindex == 3 || activityindex == 4)) {
                            String url = com.cy.browser.settings.ConfigPrefs.getInstance().getString("gamerestoreurl", "");
                            if (!url.equals("")) {
                                Intent gameIntent = null;
                                if (activityindex == 3) {
                                    gameIntent = new Intent(activity, GameListActivity.class);
                                    gameIntent.putExtra("gamelistsurl", url);
                                } else if (activityindex == 4) {
                                    gameIntent = new Intent(activity, PlayActivity.class);
                                    gameIntent.putExtra("url", url);
                                }
                                ActivityStateUtil.startActivity(activity, gameIntent);
                            }
                        }
                    }
                }
                // A gamesdk extra with gameType 2 opens the game list as a shortcut. Any other
                // type is ignored.
                String gameSdk = intent.getStringExtra("gamesdk");
                if (gameSdk != null) {
                    String gameType = intent.getStringExtra("gameType");
                    String gameUrl = intent.getStringExtra("gameUrl");
                    if (gameType != null && !gameType.equals("") && !gameType.equals("1")
                            && gameType.equals("2")) {
                        openGameList(gameUrl, 1);
                    }
                }
            }
        }
        // Runs even when tabs already exist, so a later handleIntent never restores an old list.
        ConfigPrefs.setCanRestore(activity, false);
        // Chooses one of three engine labels: the one whose domain the default search URL
        // contains; otherwise the one ActivityStateUtil.isBingSearch reports; otherwise the third.
        boolean change = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(activity).contains("baidu.com");
        if (change) {
            controller.showSearchEngineName("百度");
        } else {
            if (ActivityStateUtil.isBingSearch(activity)) {
                controller.showSearchEngineName("必应");
            } else {
                controller.showSearchEngineName("搜狗");
            }
        }
    }

    /**
     * Runs on a worker thread started by updateAdblockRules. It makes up to three tries to fetch
     * and unzip the rules archive into targetDir and waits three seconds between failures. After
     * the third failure it sends one error report.
     */
    private void downloadAbpRules(String targetDir, Context context) {
        if (activity == null) return;
        boolean success = false;
        int retryCount = 0;
        while (!success && retryCount < 3) {
            // every try goes over https: the archive is unzipped with no check of its own
            String baseAddress = "https://";
            String downloadUrl = baseAddress + "cdn.example" + "/abprules.zip";
            String logMessage = "开始下载: " + downloadUrl;

            String targetFileName = targetDir + "/abprules.zip";
            File targetFile = new File(targetFileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }

            try (InputStream is = new URL(downloadUrl).openConnection().getInputStream();
                 OutputStream fileStream = new FileOutputStream(targetFileName)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fileStream.write(buffer, 0, bytesRead);
                }
                fileStream.close();
                is.close();
                String downloadingMsg = "下载中1 " + targetFile;
                String downloadMsg = "下载1 " + targetFile;
                String downloadMsg2 = "下载2 " + targetDir;

                // The zip is deleted after extraction, and the time is recorded.
                // updateAdblockRules treats the rules as fresh for four hours after that time.
                DeviceUtils.unzipFile(targetFile, targetDir + "/", null);
                DeviceUtils.deleteFile(context, targetFile);
                AppPrefs.recordAdBlockTime(context);
                success = true;
                // The engine reload is posted a second after the file broadcast, the same pattern
                // downloadSoFile uses.
                handler.sendEmptyMessageDelayed(soRequestCode, 300);
                handler.sendEmptyMessageDelayed(dbRequestCode, 1300);
            } catch (Exception e) {
                String fullError = "下载报错: " + e.toString();
                e.printStackTrace();
                retryCount++;
                // continue ends the loop here, since retryCount has reached the limit, and the
                // wait is skipped.
                if (retryCount >= 3) {
                    try {
                        String statUrl = AdUrlBuilder.buildUrl(context, "inifiledownloaderror") + "&errormessage="
                                + URLEncoder.encode(e.getMessage(), "utf-8");
                        StatsReporter.send(context, statUrl);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    continue;
                }
                try {
                    Thread.sleep(3000);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers three receivers on the activity. onDestroy unregisters all three, so every one of
     * them has to be registered here. Any exception is swallowed.
     */
    private void registerReceivers(Activity activity) {
        try {
            IntentFilter downFilter = new IntentFilter();
            downFilter.addAction("com.popapkPlugin.down_app");
            downFilter.addAction("com.popapk.update");
            downFilter.addAction("collection_hwz");
            downFilter.addAction("download_file_redownload_fast");
            downFilter.addAction("com.tormetra.label.refresh");
            downFilter.addAction(activity.getPackageName() + ".HideTitlBar");
            downFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downFilter.addAction(activity.getPackageName() + ".quitFull");

            // The app-action receiver is not exported, so only broadcasts from this app reach
            // downloadReceiver.
            ContextCompat.registerReceiver(this.activity, downloadReceiver, downFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            // NetworkReceiver acts only on the connectivity action. The Wi-Fi actions reach it but
            // are ignored.
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            netFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetworkReceiver();
            this.activity.registerReceiver(networkReceiver, netFilter);
            IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file: URI as data. Without this scheme the filter would
            // match none of them.
            mediaFilter.addDataScheme("file");
            mediaReceiver = new MediaStateReceiver();
            this.activity.registerReceiver(mediaReceiver, mediaFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Bottom sheet for picking the search engine. Each row stores the engine's search URL, marks
     * the search engine as changed by the user, updates the label and the home fragment's weather
     * background, and closes the sheet.
     */
    private void showSearchEngineSwitchDialog() {
        searchEngineDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        searchEngineDialog.setCancelable(true);
        searchEngineDialog.show();

        Window window = searchEngineDialog.getWindow();
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) ((double) defaultDisplay.getWidth() * 1.0);
        layoutParams.height = DataMigrationUtils.dpToPx(141);

        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.cool_dialog);
        window.setWindowAnimations(R.style.mystyle);

        ImageView baiduIcon = window.findViewById(R.id.ivBaidu);
        ImageView sogouIcon = window.findViewById(R.id.ivSougou);
        ImageView engineIcon = window.findViewById(R.id.widtws);
        TextView engineTitle = window.findViewById(R.id.city);

        // The second engine's icon and title change when ActivityStateUtil.isBingSearch is true.
        boolean isBing = ActivityStateUtil.isBingSearch(activity);
        if (isBing) {
            engineIcon.setImageResource(R.drawable.bingtwo);
            engineTitle.setText("必应");
        }

        RelativeLayout sliderLayout = window.findViewById(R.id.slider);
        // The slider layout is shown only when the browser_model preference is night.
        String browserModel = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");
        if (browserModel.equals("night")) {
            sliderLayout.setVisibility(View.VISIBLE);
        } else {
            sliderLayout.setVisibility(View.GONE);
        }
        // The check mark follows the same domain test used for the engine label.
        boolean isBaidu = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(activity).contains("baidu.com");
        if (isBaidu) {
            baiduIcon.setVisibility(View.VISIBLE);
            sogouIcon.setVisibility(View.GONE);
        } else {
            baiduIcon.setVisibility(View.GONE);
            sogouIcon.setVisibility(View.VISIBLE);
        }
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        RelativeLayout sliderBarBdSoueg = window.findViewById(R.id.slider_bar_bdsoueg);
        // The first row saves the search URL from getBaiduSearchUrl and sets the home fragment's
        // weather background to style 1.
        sliderBarBdSoueg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baiduIcon.setVisibility(View.VISIBLE);
                sogouIcon.setVisibility(View.GONE);
                com.cy.browser.settings.ConfigPrefs.getInstance().setDefaultSearchUrl(activity, com.cy.browser.settings.ConfigPrefs.getInstance().getBaiduSearchUrl(activity));
                com.cy.browser.settings.ConfigPrefs.getInstance().setHasChangeSearchEngine(activity, true);
                controller.showSearchEngineName("百度");
                HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home" + getCurrentTab().hashCode());
                homeFragment.updateWeatherBackground(1);
                searchEngineDialog.cancel();
            }
        });

        RelativeLayout sliderBarSougou = window.findViewById(R.id.slider_bar_sougou);
        // The second row saves the URL from getSougouSearchUrl. Its label then follows
        // isBingSearch, and the weather background is set to style 2.
        sliderBarSougou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baiduIcon.setVisibility(View.GONE);
                sogouIcon.setVisibility(View.VISIBLE);
                com.cy.browser.settings.ConfigPrefs.getInstance().setDefaultSearchUrl(activity, com.cy.browser.settings.ConfigPrefs.getInstance().getSougouSearchUrl(activity));
                com.cy.browser.settings.ConfigPrefs.getInstance().setHasChangeSearchEngine(activity, true);
                if (ActivityStateUtil.isBingSearch(activity)) {
                    controller.showSearchEngineName("必应");
                } else {
                    controller.showSearchEngineName("搜狗");
                }

                HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home" + getCurrentTab().hashCode());
                homeFragment.updateWeatherBackground(2);
                searchEngineDialog.cancel();
            }
        });
    }


    /**
     * Shown by downloadApk when a valid package of that name is already on disk. It shows the
     * file's icon and size, and offers to go back or to delete the file. Both buttons dismiss the
     * dialog and clear the field.
     */
    private void showFileInfoDialog(File file) {
        fileInfoDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        fileInfoDialog.setCancelable(false);
        fileInfoDialog.show();

        Window window = fileInfoDialog.getWindow();
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) ((double) defaultDisplay.getWidth() * 1.0);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.file_info_activity);
        Drawable icon = DeviceUtils.getFileIcon(activity, file.getPath());
        String filesize = DeviceUtils.getFileSizeText(activity, file.getPath());
        TextView fileSize = window.findViewById(R.id.filesize);
        ImageView filepic = window.findViewById(R.id.filepic);
        if (icon != null) {
            filepic.setImageDrawable(icon);
        }
        if (filesize != null) {
            fileSize.setText(filesize);
        }
        window.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileInfoDialog.dismiss();
                fileInfoDialog = null;
            }
        });
        window.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.deleteFile(activity, file);
                fileInfoDialog.dismiss();
                fileInfoDialog = null;
            }
        });

        // In night mode a translucent dark layer is added over the dialog's decor view to dim it.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setBackgroundColor(Color.parseColor("#B3141416"));
        RelativeLayout.LayoutParams relLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup parentView = (ViewGroup) window.getDecorView();
        String browserModel = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");
        if (browserModel.equals("night")) {
            parentView.addView(relativeLayout, relLp);
        }
    }

    /**
     * Reports that a push item was opened when the URL carries the push marker. The id is
     * everything after the 15-character marker, so x?a=1&hwzpushnewsid=42 sends 42, and any later
     * parameters are sent too.
     */
    private void handlePushNews(String url) {
        if (url.contains("&hwzpushnewsid=")) {
            String pushID = url.substring(url.indexOf("&hwzpushnewsid=") + 15);
            String statUrl = com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/AppSettings.ashx?type=7&PushQueueID=" + pushID;
            try {
                StatsReporter.send(activity, statUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts or resumes one task through the bound service and records it. mode 0 only broadcasts
     * a start, mode 1 also inserts the row. The row's pause state is then written with the network
     * flag, and any failure shows the failure toast.
     */
    private void startDownload(DownloadEntity entity, Boolean hasNet, int mode) {
        try {
            if (activity == null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }
            // If the service is not running, the task is added first and the service is then
            // started, in the foreground on Android O and later as that platform requires.
            if (!ServiceUtils.isServiceRunning(activity, DownloadService.class.getName())) {
                downloadBinder.getService().addDownload(entity, activity);
                Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            } else if (downloadBinder.getService().isDownloading() && downloadBinder.getService().isExist(entity)) {
                downloadBinder.getService().resumeTask(entity, activity);
            } else {
                downloadBinder.getService().addDownload(entity, activity);
            }
            if (mode == 0) {
                sendRefreshBroadcast(entity, 1);
            } else if (mode == 1) {
                downloadDao.insert(entity);
                sendRefreshBroadcast(entity, 3);
            }
            // downloadType 2 tasks do not update the download badge.
            if (entity.downloadType != 2) {
                controller.refreshDownloadBadge();
            }
            downloadDao.updateTaskState(entity.ifPause, entity.Url, hasNet);
        } catch (Exception e) {
            e.printStackTrace();
            if (activity != null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * First step of the city lookup. An empty answer moves on to the next service, and anything
     * else is stored as the current city.
     */
    private void handleCityResponse(String cityJson) {
        if (TextUtils.isEmpty(cityJson)) {
            fetchCityFromSohu();
        } else {
            ConfigPrefs.setSpCurrentCity(activity, cityJson);
        }
    }

    /**
     * Last step of the city lookup. It asks the app's own settings endpoint and stores any
     * non-empty answer.
     */
    private void fetchDefaultConfig() {
        StatsReporter.getWithCallback(activity, com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/AppSettings.ashx?type=1919",
                result -> saveCityJson(result));
    }

    private void saveCityJson(String cityJson) {
        if (!TextUtils.isEmpty(cityJson)) {
            ConfigPrefs.setSpCurrentCity(activity, cityJson);
        }
    }

    /**
     * Pauses either a file task, through the service, or a video task, through the video download
     * manager. It then writes the pause state to the table and sends refresh broadcast type 2. A
     * result that is not a DownloadEntity is assumed to be a VideoTaskItem.
     */
    private void pauseDownload(Object result) {
        if (result instanceof DownloadEntity) {
            DownloadEntity downloadEntity = (DownloadEntity) result;
            downloadBinder.getService().pauseTask(downloadEntity, activity);
            downloadDao.updateTaskState(downloadEntity.ifPause, downloadEntity.Url, Boolean.TRUE);
        } else {
            VideoTaskItem videoTaskItem = (VideoTaskItem) result;
            com.media.cache.VideoDownloadManager.getInstance().pauseTask(videoTaskItem);
            // Task state 7 is the same state resumePendingDownloads gives to video tasks it cannot
            // start.
            videoTaskItem.setTaskState(7);
            downloadDao.updateVideoState(videoTaskItem.getIfPause(), videoTaskItem.getUrl(), Boolean.TRUE);
        }
        sendRefreshBroadcast(result, 2);
    }

    /**
     * Runs when the service connects. On Wi-Fi it starts every unpaused file task and video task.
     * On a known non-Wi-Fi network it leaves file tasks alone and marks unpaused videos with state
     * 7. An unknown network state changes nothing.
     */
    private void resumePendingDownloads() {
        if (downloadDao == null) {
            return;
        }
        // This timestamp opens NetworkReceiver's gate, which then waits three more seconds before
        // acting on broadcasts.
        AppConfig.lastCheckTime = System.currentTimeMillis();
        Boolean hasNetwork = DataMigrationUtils.isWifiConnected(activity);

        ArrayList<DownloadEntity> downloads = downloadDao.getEntities(3);
        int downloadIndex = 0;
        while (true) {
            if (downloadIndex >= downloads.size()) {
                List<VideoTaskItem> videos = downloadDao.getVideoTasks();

                int videoIndex = 0;
                while (true) {
                    if (videoIndex >= videos.size()) {
                        break;
                    }

                    if (videos.get(videoIndex).getIfPause() == 0) {

                        if (hasNetwork != null && hasNetwork) {
                            saveVideoTask(videos.get(videoIndex), hasNetwork);
                        } else if (hasNetwork != null) {
                            videos.get(videoIndex).setTaskState(7);
                            downloadDao.updateTask(videos.get(videoIndex));

                        }
                    }

                    ++videoIndex;
                }
                break;
            }

            // Only tasks with ifPause 0 are started, and only when Wi-Fi is connected. Paused
            // tasks wait for the user.
            if (downloads.get(downloadIndex).ifPause == 0 &&
                    hasNetwork != null) {
                if (hasNetwork) {
                    startDownload(downloads.get(downloadIndex), hasNetwork, 0);
                }
            }

            ++downloadIndex;
        }
    }

    /**
     * The reply counts as valid only if it contains "status":"success". Only then is it parsed,
     * cached and given a ten-minute expiry. With isAsync true the reply is stored as the current
     * city whether or not it succeeded.
     */
    private void handleWeatherResponse(String cityParam, final boolean isAsync, String weatherResult) {
        try {
            String weatherWithArea = DataMigrationUtils.appendCurrentArea(weatherResult, cityParam);
            if (weatherWithArea.contains("\"status\":\"success\"")) {
                parseWeather(weatherWithArea);
                long currentTime = System.currentTimeMillis();
                ConfigPrefs.putStringByKey(activity, "weather_json", weatherWithArea);
                // 600000 ms is ten minutes. loadWeather uses the cache until then.
                ConfigPrefs.setWeatherTime(activity, currentTime + 600000L);
            }
            if (isAsync) {
                ConfigPrefs.setSpCurrentCity(activity, weatherWithArea);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the game list by class name with the URL and the shortcut flag. Callers pass 1 when
     * the game screen is opened from a game SDK intent.
     */
    private void openGameList(String url, int isShortCut) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.ld.app.yiliubagame.GameListActivity");
        intent.putExtra("url", url);
        intent.putExtra("isShortCut", isShortCut);
        ActivityStateUtil.startActivity(activity, intent);
    }

    /**
     * Clears the pending flag only after the callback. An intent that arrives during the callback
     * replaces pendingIntent without queuing a new task.
     */
    private void runPendingIntent(IntentCallback callback) {
        callback.accept(pendingIntent);
        intentPending = false;
    }

    private void loadUrlInTab(Tab currentTab, String url) {
        currentTab.loadUrl(url, null);
    }

    /**
     * Result of the second city lookup. An empty answer moves on to the settings endpoint.
     */
    private void handleIpResponse(String ipJson) {
        if (TextUtils.isEmpty(ipJson)) {
            fetchDefaultConfig();
        } else {
            ConfigPrefs.setSpCurrentCity(activity, ipJson);
        }
    }

    /**
     * Reads the first entry of results and its first weather_data entry into a new WeatherInfo,
     * then tells the handler to show it. currentArea, added by appendCurrentArea, wins over
     * currentCity when it is present.
     */
    private void parseWeather(String weatherJson) {
        try {
            weatherInfo = new WeatherInfo();
            JSONObject weatherJsonObj = new JSONObject(weatherJson);
            JSONArray result = weatherJsonObj.optJSONArray("results");
            JSONObject results = result.optJSONObject(0);
            String currentCity = results.optString("currentCity");
            String currentArea = weatherJsonObj.optString("currentArea");
            if (currentArea == null || currentArea.isEmpty()) {
                currentArea = currentCity;
            }
            int pm25 = results.optInt("pm25");
            JSONArray weatherData = results.optJSONArray("weather_data");
            JSONObject weather = weatherData.optJSONObject(0);
            String date = weather.optString("date");
            String info = weather.optString("weather");
            String dayPictureUrl = weather.optString("dayPictureUrl");
            String nightPictureUrl = weather.optString("nightPictureUrl");
            String temperature = weather.optString("temperature");
            weatherInfo.cityName = currentArea;
            weatherInfo.city = currentCity;
            weatherInfo.aqi = pm25;
            weatherInfo.notice = date;
            weatherInfo.description = info;
            weatherInfo.dayIconUrl = dayPictureUrl;
            weatherInfo.nightIconUrl = nightPictureUrl;
            weatherInfo.temperature = temperature;
            // The home fragment is updated through the handler, because this method can run from a
            // network callback.
            handler.sendEmptyMessage(1001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * suffix becomes the displayed area name. isAsync marks the request that had no city
     * parameter.
     */
    private void fetchWeather(String weatherUrl, final String suffix, final boolean isAsync) {
        StatsReporter.getWithCallback(activity, weatherUrl,
                result2 -> handleWeatherResponse(suffix, isAsync, result2));
    }

    /**
     * Asks a public IP lookup service for the city. An empty answer or a failure moves on to the
     * next service.
     */
    private void fetchIpCity() {
        StatsReporter.getAsync(activity, "http://ip.ws.126.net/ipquery",
                result -> handleCityResponse(result),
                error -> onIpQueryFailed(error));
    }

    private void onIpQueryFailed(String error) {
        fetchCityFromSohu();
    }

    private void onCityFetchFailed(String error) {
        fetchDefaultConfig();
    }

    /**
     * Hands a task to the service at once, whatever the network, and sets connectType from the
     * current Wi-Fi state. The service is bound and started if it is not running. Tasks other than
     * downloadType 2 also set the download notice and refresh the badge.
     */
    private void queueDownload(DownloadEntity entity) {
        try {
            if (activity == null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }
            controller.playDownloadMarkerAnimation();
            Boolean hasNet = DataMigrationUtils.isWifiConnected(activity);
            if (hasNet != null) {
                entity.connectType = hasNet ? 0 : 1;
            }

            // The task is added through the existing binder before the running check, so the
            // binding must already exist when this is called.
            downloadBinder.getService().addDownload(entity, activity);
            if (!ServiceUtils.isServiceRunning(activity.getApplicationContext(), DownloadService.class.getName())) {
                Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
                activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            }
            if (entity.downloadType != 2) {
                ConfigPrefs.setShowDownloadNotice(activity, true);
                controller.refreshDownloadBadge();
            }
        } catch (Exception e) {
            if (activity != null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns null when the tab limit is reached. In that case, unless forceAdd is set, it only
     * calls updateReaderTheme. A new tab is activated only when loadDefault is true.
     */
    private Tab openNewTab(boolean incognito, boolean loadDefault, boolean forceAdd) {
        Tab newTab = null;

        boolean canAddTab = tabManager.canAddTab();
        if (canAddTab) {
            newTab = tabManager.createDefaultTab(incognito);
            if (loadDefault) {
                activateTab(newTab);
            }
        } else if (!forceAdd) {
            controller.updateReaderTheme();
        }
        return newTab;
    }

    /**
     * For a logged-in user, asks the feedback service on a worker thread whether a new message is
     * waiting. When the reply contains the showfeedbackrot flag, the global network flag is set
     * and message 104 refreshes the badge on the handler's thread.
     */
    private void checkFeedbackMessages() {
        if (ActivityStateUtil.getLoginUser(activity) != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        String json = HttpClient.get("https://api.example/feedback/hasmessage?userid="
                                + ActivityStateUtil.getLoginUserId(activity) + "&packagename="
                                + activity.getPackageName() + "&browseruserid="
                                + AdConfigPrefs.getUserId(activity) + "&currentversion="
                                + ActivityStateUtil.getAppVersion(activity));
                        if (json.contains("\"showfeedbackrot\":1")) {
                            BrowserApplication.networkAvailable = true;
                            handler.sendEmptyMessage(104);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Appends the preference sites and another add entry to the current siteList without clearing
     * it. reloadSiteList uses this for every type other than 1.
     */
    private void appendConfiguredSites() {
        ArrayList<ContentEntity> sites = loadSiteEntities();
        if (sites.size() > 0) {
            addSites(sites);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Handles every result code in one place. Several checks can match the same result, and a
     * failure anywhere is only logged. The 111 branch returns early in several places, which also
     * skips the later checks and the UMShareAPI forwarding.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        String cityParam;
        try {
            final Tab currentTab = getCurrentTab();
            // Both file-chooser callbacks receive null when the chooser is cancelled. The WebView
            // needs that answer before it can open another chooser.
            if (requestCode == 111 && resultCode != Activity.RESULT_OK) {
                if (currentTab.getUploadMessage() != null) {
                    currentTab.getUploadMessage().onReceiveValue(null);
                }
                if (currentTab.getFilePathCallback() != null) {
                    currentTab.getFilePathCallback().onReceiveValue(null);
                }
            } else if (requestCode == 111) {
                ValueCallback<Uri[]> callback = currentTab.getFilePathCallback();
                ValueCallback<Uri> valueCallback = currentTab.getUploadMessage();
                Intent cameraIntent = currentTab.getCaptureIntent();
                String cameraPath = currentTab.getCameraPath();
                try {
                    // Before Lollipop the single-Uri callback is used, and it receives the
                    // resolved path only if that file exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (valueCallback == null) {
                            return;
                        }
                        String uploadResult = FileChooserUtils.getPathFromIntent(activity, cameraIntent, intent);
                        if (TextUtils.isEmpty(uploadResult)) {
                            return;
                        }
                        if (new File(uploadResult).exists()) {
                            valueCallback.onReceiveValue(Uri.fromFile(new File(uploadResult)));
                        } else {
                            return;
                        }
                    } else if (callback == null) {
                        return;
                    } else {
                        // With no camera path, the picked content URI is passed on. With one, the
                        // captured photo's file URI is passed.
                        if (TextUtils.isEmpty(cameraPath)) {
                            if (intent != null) {
                                String dataString = intent.getDataString();
                                if (dataString != null) {
                                    callback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                                }
                            }
                        } else {
                            callback.onReceiveValue(new Uri[]{Uri.fromFile(new File(cameraPath))});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure answers with an empty array, so the page's file input is not left
                    // waiting.
                    callback.onReceiveValue(new Uri[0]);
                }
            }
            // Result 89 from request 88 applies the stored font size to every tab. Result 99999
            // also refreshes every tab's home fragment.
            if (requestCode == 88 && resultCode == 89) {
                int fontSize = ConfigPrefs.getFontSize(activity);
                for (int tabIndex = 0; tabIndex < tabManager.getTabCount(); tabIndex++) {
                    tabManager.getTabAt(tabIndex).setFontSize(fontSize);
                }
            }
            if (requestCode == 1070 && resultCode == 1070) {
                controller.hideReadGuide();
            }
            if (requestCode == 88 && resultCode == 99999) {
                int fontSize = ConfigPrefs.getFontSize(activity);
                for (int tabIndex = 0; tabIndex < tabManager.getTabCount(); tabIndex++) {
                    tabManager.getTabAt(tabIndex).setFontSize(fontSize);
                }
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                for (int tabIndex = 0; tabIndex < getTabManager().getTabCount(); tabIndex++) {
                    HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home" + getTabManager().getTabAt(tabIndex).hashCode());
                    if (homeFragment != null) {
                        homeFragment.refreshAllPages();
                    }
                }
            }
            // A QR scan result that is empty is reported as invalid. When the novel reader is
            // enabled, the result is opened as a chapter link. Otherwise the controller handles
            // it.
            if (requestCode == 0 && resultCode == 90) {
                String scanResult;
                if (intent != null) {
                    scanResult = intent.getStringExtra("result");
                } else {
                    scanResult = "";
                }
                if (scanResult == null || "".equals(scanResult)) {
                    Toast.makeText(activity, "二维码无效", Toast.LENGTH_SHORT).show();
                } else if (NovelTranscodeConfig.enabled) {
                    ChapterEntity chapterEntity = new ChapterEntity();
                    chapterEntity.setLink(scanResult);
                    chapterEntity.setTitle("");
                    tabManager.getCurrentTab().getReaderFragment().stopAndExit();
                    tabManager.getCurrentTab().getReaderFragment().openChapter(chapterEntity);
                } else {
                    controller.handleScanResult(scanResult);
                }
            }
            // Result of the label editor started by message 101. It selects the returned page, or
            // page 0 when there are no extras.
            if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                int index = 0;
                if (intent.getExtras() != null) {
                    index = (Integer) intent.getExtras().get("index");
                }
                HomeFragment homeFragment = (HomeFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag("home" + getCurrentTab().hashCode());
                homeFragment.selectPage(index);
            }
            // City picker result. The weather is fetched with the URL-encoded city and district,
            // and the district is displayed unless it is empty.
            if (requestCode == 108 && resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                String city = intent.getStringExtra("city");
                String area = intent.getStringExtra("district");
                String weatherApiUrl = com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/AppSettings.ashx?type=19";
                weatherApiUrl = weatherApiUrl + "&city=" + Uri.encode(city) + "&area=" + Uri.encode(area);
                if (!area.isEmpty()) {
                    cityParam = area;
                } else {
                    cityParam = city;
                }
                fetchWeather(weatherApiUrl, cityParam, false);
            }
            // After the camera permission screen, the scanner opens only if the permission is now
            // granted. After the file request code, the current tab reloads.
            if (requestCode == permissionRequestCode) {
                if (DataMigrationUtils.hasPermissions(activity, PermissionConstants.CAMERA)) {
                    controller.openQrScanner();
                }
            } else if (requestCode == fileRequestCode) {
                currentTab.reload();
            }
            // 6009 exits the video player's full screen when video is enabled.
            if (requestCode == 6009) {
                MyJzvdStd myJzvdStd = controller.getVideoPlayer();
                if (myJzvdStd != null && ActivityStateUtil.isVideoEnabled(activity)) {
                    myJzvdStd.exitFullscreen();
                }
            }
            // Every result is also passed to the UMShareAPI share library.
            UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // The feedback check runs only when the feedback preference is on.
        if (ConfigPrefs.getFeedback(activity)) {
            checkFeedbackMessages();
        }
    }

    @Override
    public void onDestroy() {
        try {
            BrowserWebView view = tabManager.getCurrentTab().webView;
            webView = view;
            if (view != null) {
                view.onResume();
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unbinding and unregistering need the same connection and receiver objects that were used
        // in the constructor and registerReceivers.
        activity.unbindService(serviceConnection);
        activity.unregisterReceiver(downloadReceiver);
        activity.unregisterReceiver(networkReceiver);
        activity.unregisterReceiver(mediaReceiver);
        FullScreenUtils.exitFullScreen(activity);
        AdController.getInstance().release();
    }

    /**
     * APK links skip the dialog and go to downloadApk. Uri.getPath can be null, and String.valueOf
     * turns that into the text null, which goes to the dialog.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // an app package: its info when it is here already, else it downloads (downloadApk)
        if (String.valueOf(Uri.parse(url).getPath()).endsWith(".apk")) {
            downloadApk(url);
            return;
        }
        showDownloadDialog(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    /**
     * With the novel reader enabled and read-aloud not running, the volume keys turn pages (1 for
     * up, 0 for down) and are consumed. All other keys go to the controller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (NovelTranscodeConfig.enabled && !ReadAloudService.running) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                onVolumeKey(1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                onVolumeKey(0);
                return true;
            }
        }
        return controller.handleKeyEvent(keyCode, event);
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, not just the current
     * one. onResume resumes them.
     */
    @Override
    public void onPause() {
        try {
            webView = tabManager.getCurrentTab().webView;
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        controller.onPause();
        FullScreenUtils.saveScreenState(activity);
        paused = true;
    }

    /**
     * The camera request goes to the controller, and file and database requests go to the current
     * tab. Only the database request is also passed to EasyPermissions, which leads to
     * onPermissionsGranted and its weather reset.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == fileRequestCode || requestCode == dbRequestCode) {
            String resultMessage = "权限返回——" + requestCode;
            getCurrentTab().onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == dbRequestCode) {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
            }
        }
    }

    @Override
    public void onResume() {
        try {
            webView = tabManager.getCurrentTab().webView;
            if (webView != null) {
                // A suspended tab keeps its WebView paused. Timers are still resumed, because they
                // are global.
                if (!getCurrentTab().isSuspended()) {
                    webView.onResume();
                }
                webView.resumeTimers();
                tabManager.getCurrentTab().applyUaStatus(ConfigPrefs.getUaStatus(activity), true);
            }
            // Refreshes the engine label with the same three-way choice used in restoreTabs, in
            // case the engine changed while the activity was paused.
            boolean isBaidu = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(activity).contains("baidu.com");
            if (isBaidu) {
                controller.showSearchEngineName("百度");
            } else {
                if (ActivityStateUtil.isBingSearch(activity)) {
                    controller.showSearchEngineName("必应");
                } else {
                    controller.showSearchEngineName("搜狗");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = false;
        if (collectionRefresh) {
            controller.hideReadGuide();
            collectionRefresh = false;
        }
        controller.onResume();
        int oriStatus = ConfigPrefs.getOriStatus(activity);
        // Orientation status 2 reapplies the controller's orientation handling.
        if (oriStatus == 2) {
            controller.applyOrientation();
        }
        try {
            // With appState 2, a return event is reported. If the app was paused for longer than
            // the splash2 interval, ads are reloaded, the tab is reloaded and an update check
            // runs. For example, an interval of 5 means more than 300000 ms since the stored pause
            // time.
            if (BrowserApplication.appState == 2) {
                boolean recordUserApp = AdConfigPrefs.isRecordUserActionEnabled(activity);
                if (recordUserApp) {
                    StatsReporter.send(activity, AdUrlBuilder.buildUrl(activity, "return"));
                }
                long pauseTime = ConfigPrefs.getPauseTime(getActivity());
                if (pauseTime > 0 && System.currentTimeMillis() - pauseTime >
                        AdConfigPrefs.getSplash2Interval(activity) * 60 * 1000) {
                    ConfigPrefs.clearPauseTime(getActivity());
                    AdController.getInstance().loadAds(activity, 2);
                    try {
                        if (!getCurrentTab().isSuspended()) {
                            getCurrentTab().reload();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DataMigrationUtils.checkAndDownloadUpdate(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A defaulturl extra opens the set-default screen. A url extra is handled like a push in
     * restoreTabs. Otherwise the intent carries a scan result, a data URI or a flag. Unlike
     * restoreTabs, this works on the existing tabs.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("defaulturl") != null) {
            Intent setDefaultIntent = new Intent(activity, SetDefaultActivity.class);
            setDefaultIntent.putExtra("from", "1");
            ActivityStateUtil.startActivity(activity, setDefaultIntent);
        } else if (intent != null && intent.getStringExtra("url") != null) {
            String pushUrl = intent.getStringExtra("url");
            handlePushNews(pushUrl);
            if (AppConfig.isGameUrl(pushUrl)) {
                int isShortCut = intent.getIntExtra("isShortCut", 0);
                openGameList(pushUrl, isShortCut);
            } else {
                // type 1 closes the search screen before the URL loads.
                int type = intent.getIntExtra("type", 0);
                if (type == 1) {
                    controller.hideSearchScreen();
                }
                loadUrlInTab(getCurrentTab(), pushUrl);
            }
        } else {
            // A scanned text is searched with the default engine by appending it to the search
            // URL.
            String searchStr = intent.getStringExtra("zxing_result");
            if (searchStr != null && !"".equals(searchStr)) {
                String searchUrl = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(activity) + searchStr;
                loadUrlInTab(getCurrentTab(), searchUrl);
            } else if (intent.getData() != null) {
                String data = intent.getDataString();
                loadUrlInTab(getCurrentTab(), data);
            } else {
                Intent activityIntent = new Intent();
                // A language change starts a new BrowserActivity and then ends the process through
                // exitForRestart.
                boolean changeLanguage = intent.getBooleanExtra("changeLanguage", false);
                if (changeLanguage) {
                    activityIntent.setClass(BrowserApplication.getInstance(), BrowserActivity.class);
                    ActivityStateUtil.startActivity(activity, activityIntent);
                    exitForRestart();
                } else {
                    boolean godownload = intent.getBooleanExtra("godownload", false);
                    if (godownload) {
                        activityIntent = new Intent();
                        activityIntent.setClass(activity, DownloadManagerActivity.class);
                        ActivityStateUtil.startActivity(activity, activityIntent);
                    }
                }
                String gameSdk = intent.getStringExtra("gamesdk");
                if (gameSdk != null) {
                    String gameType = intent.getStringExtra("gameType");
                    String gameUrl = intent.getStringExtra("gameUrl");
                    if (gameType != null && !gameType.equals("") && !gameType.equals("1")
                            && gameType.equals("2")) {
                        openGameList(gameUrl, 1);
                    }
                }
            }
        }
    }

    @Override
    public boolean isDownloadDialogShowing() {
        // Read into a local first so the null check and isShowing see the same dialog.
        final Dialog dialog = downloadDialog;
        return dialog != null && dialog.isShowing();
    }

    public void openDownloads() {
        controller.openDownloadManager();
    }

    @Override
    public void showTabProgress(Tab tab) {
        controller.showTabProgress(tab);
    }

    @Override
    public void hideReaderGuide() {
        getCurrentTab().getReaderFragment().hideGuide();
    }

    @Override
    public void resetBackPressCount() {
        controller.resetBackPressCount();
    }

    @Override
    public void showTitleHome() {
        controller.showTitleHome();
    }

    @Override
    public void resetReaderState() {
        tabManager.getCurrentTab().clearReaderState();
    }

    /**
     * Drops the tab list: every tab is closed, and one start-page tab is left, as closing the
     * last tab leaves it.
     */
    @Override
    public void clearTabs() {
        // The tab list is copied because removeTab changes it while the loop runs.
        for (Tab tab : new ArrayList<>(tabManager.getTabs())) {
            detachTab(tab);
            tabManager.removeTab(tab);
        }
        openBlankTab();
        controller.updateTabCount();
    }

    @Override
    public void updateTitleForTab(Tab tab) {
        controller.updateTitleForTab(tab, 0);
    }

    @Override
    public BrowserWebView getCurrentWebView() {
        return tabManager.getCurrentTab().getWebView();
    }

    @Override
    public void openBookInReader() {
        controller.getReaderFragment().openBook(true);
        controller.hideFindContainer();
    }

    @Override
    public void hideFindContainer() {
        controller.hideFindContainer();
    }

    @Override
    public void hidePromoDialog() {
        controller.hidePromoDialog();
    }

    @Override
    public void updateTitleFromPage(Tab tab, String url) {
        controller.updateTitleFromPage(tab);
    }

    @Override
    public void onSearchFocus(EditText editText) {
        controller.bindSearchInput(editText);
    }

    @Override
    public void resetTitleProgress() {
        controller.resetTitleProgress();
    }

    @Override
    public void showTabs() {
        controller.showNavScreen();
    }

    @Override
    public void reapplySavedTheme() {
        controller.applySavedTheme();
    }

    public void reloadWeather() {
        loadWeather();
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        controller.onShowCustomView(view, callback);
    }

    @Override
    public void handleIntent(Intent intent) {
        restoreTabs(intent);
    }

    @Override
    public void onConfirm() {
        // Confirming clears all session and persistent cookies through the legacy
        // CookieSyncManager and then syncs.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void runScript(int what, String script) {
        getCurrentTab().runScript(what, script);
    }

    /**
     * Pending handler messages are dropped before the process exits. The count is set to 1, and
     * restoreTabs restores saved tabs only while it is 0.
     */
    @Override
    public void exitForRestart() {
        handler.removeCallbacksAndMessages(null);
        ConfigPrefs.setTestNum(activity, 1);
        System.exit(0);
    }

    @Override
    public void showVideoPlayer(Bundle videoInfo) {
        controller.showVideoPlayer(videoInfo);
    }

    public void showUrlInput() {
        controller.showUrlInput();
    }

    /**
     * Fetches the ad-block native library once. Nothing happens before Lollipop or when the
     * library is already in the app's private libs folder. The expected checksum depends on the
     * device's ABI, and the download runs on a new thread because downloadSoFile blocks on network
     * I/O and waits between tries.
     */
    @Override
    public void downloadAdblockLibrary(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        File filesDir = context.getDir("libs", Context.MODE_PRIVATE);
        File soFile = new File(filesDir.getAbsolutePath() + "/libadblockplus-jni.so");
        if (soFile.exists()) {
            return;
        }
        String abi = Build.CPU_ABI;
        String md5 = abi.contains("arm64-v8a") ? "985826d8cc51c9d6a03d3afb6435d8db" : "f9d5d0e633c23bc7646ecf7fb6d8c6ea";
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        String libraryName = LibraryUtils.getLibraryName(abi);
        String targetDir;
        // With storage permission, the zip goes into the app folder under the public Downloads
        // folder or the storage root, as ActivityStateUtil.useDownloadsDir decides. Without
        // permission it goes into the app-specific external files cache.
        if (DataMigrationUtils.hasPermissions(context, PermissionConstants.STORAGE_PERMISSIONS)) {
            if (ActivityStateUtil.useDownloadsDir(context)) {
                String downloadsDir = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                targetDir = downloadsDir + File.separator + AppConfig.appFolder + File.separator
                        + context.getPackageName() + File.separator;
            } else {
                String storageDir = String.valueOf(Environment.getExternalStorageDirectory());
                targetDir = storageDir + File.separator + AppConfig.appFolder + File.separator
                        + context.getPackageName() + File.separator;
            }
        } else {
            targetDir = context.getExternalFilesDir("") + "/" + CacheDirs.CACHE_FOLDER + "/packagename/";
        }
        String targetSoPath = targetDir + libraryName;
        File targetSoFile = new File(targetSoPath);
        if (!targetSoFile.exists()) {
            targetSoFile.mkdirs();
        }
        String finalTargetDir = targetDir;
        new Thread(() -> downloadSoFile(libraryName, finalTargetDir, md5, targetSoPath, dir, context)).start();
    }

    /**
     * With a null tab, the URL loads in the current tab and the progress call is skipped.
     */
    protected void loadUrlWithHeaders(Tab tab, String url, Map<String, String> headers) {
        if (tab != null) {
            tab.loadUrl(url, headers);
            controller.showTabProgress(tab);
        } else {
            getCurrentTab().loadUrl(url, headers);
        }
    }

    /**
     * Must be called before the constructor's posted toolbar task and before any broadcast, key or
     * lifecycle call, since nearly every path uses controller without checking it.
     */
    public void setController(MainController controller) {
        this.controller = controller;
    }

    public void onVolumeKey(int volumeFlag) {
        controller.updateReaderPageState(volumeFlag);
    }

    /**
     * If the current WebView has no child view, a fresh PageView is added over it at full size,
     * the page is scrolled to the top and the top bar is hidden. getCurrentPage returns that view.
     */
    @Override
    public void onPostResume() {
        try {
            WebView view = tabManager.getCurrentTab().getWebView();
            if (view.getChildCount() == 0) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                pageView = new PageView(getContext());
                view.scrollTo(0, 0);
                view.addView(pageView, layoutParams);
                hideTopBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissImageMenu() {
        controller.dismissImageMenu();
    }

    @Override
    public void clearHistory() {
        PageDao pageDao = historyDao;
        if (pageDao != null) {
            pageDao.delete(1);
        }
    }

    @Override
    public void showTitle(String title) {
        controller.onTitleChanged(title);
    }

    /**
     * Rebuilds both DAOs after the databases change and passes the new download DAO to the holder,
     * the current tab, the service and the controller. A sticky EventBus event tells later
     * subscribers to refresh their labels. Any failure is only logged.
     */
    @Override
    public void reloadDatabases() {
        try {
            SQLiteDatabase database = DownloadDatabaseHelper.getInstance(activity).getDatabase();
            downloadDao = new DownloadTaskDb(database, BrowserApplication.getInstance());
            SQLiteDatabase historyDatabase = DatabaseHelper.getInstance().getDatabase();
            if (historyDatabase != null) {
                historyDao = new PageDao(historyDatabase, BrowserApplication.getInstance());
            }
            tabManager.getCurrentTab().reloadDatabase();
            DownloadDaoHolder.setDownloadDao(downloadDao);
            downloadBinder.getService().refreshTasks();
            controller.reopenDownloadDb();
            controller.refreshSearchScreen();
            EventBus.getDefault().postSticky("refreshLable");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBarsHiddenWithBottomBar(boolean bottomBarVisible) {
        controller.setBarsHidden(true);
        controller.setBottomBarVisible(bottomBarVisible);
    }

    @Override
    public void closeReader(boolean isCloseReader) {
        if (NovelTranscodeConfig.enabled) {
            controller.hideFindContainer();
            controller.getReaderFragment().closeReader(isCloseReader, false);
        }
    }

    @Override
    public void closeReaderIfOpen() {
        if (NovelTranscodeConfig.enabled) {
            closeReader(false);
        }
    }

    @Override
    public void updateBarsForCurrentTab() {
        controller.updateBarsForTabState(tabManager.getCurrentTab());
    }

    @Override
    public void showLoadingView() {
        controller.showLoadingView();
    }

    @Override
    public void enterFullScreen() {
        // Only acts when not already in full screen, so repeated calls do not hide the bars or
        // leave select mode again.
        if (!FullScreenUtils.isFullScreen()) {
            controller.setToolbarsVisible(false);
            FullScreenUtils.enterFullScreen(activity);
            controller.exitSelectModeHidingBottomBar();
        }
    }

    @Override
    public void onSettingsChanged() {
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            tabManager.getTabAt(i).applySettings();
        }
    }

    @Override
    public FictionBean getFictionBean() {
        return tabManager.getCurrentTab().getBook();
    }

    @Override
    public void showSearchEngineDialog() {
        showSearchEngineSwitchDialog();
    }

    @Override
    public WebViewProvider getWebViewProvider() {
        return webViewProvider;
    }

    /**
     * Shows the file-info dialog when a valid package with the same name is already in the APK
     * folder. Otherwise it shows a toast and queues the download at once, without the dialog or
     * the Wi-Fi choice.
     */
    @Override
    public void downloadApk(String url) {
        if (apkDownloading) {
            return;
        }
        apkDownloading = true;
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (fileName.contains("?")) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }
        File file = new File(AppConfig.storageRoot + AppConfig.appFolder + File.separator + AppConfig.apkFolder
                + File.separator + fileName);
        // getPackageArchiveInfo returns null for a damaged or partial file, and such a file is
        // downloaded again.
        if (file.exists() && activity.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES) != null) {
            showFileInfoDialog(file);
            apkDownloading = false;
            return;
        }
        Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
        DownloadEntity entity = new DownloadEntity(Uri.parse(url).toString());
        entity.downloadType = 0;
        entity.FileName = fileName;
        queueDownload(entity);
        apkDownloading = false;
    }

    /**
     * Saves the tabs as a list that starts with ^ and uses ^ between entries. Home tabs save their
     * home-page URL and other tabs their page URL; an empty one becomes the bundled start page.
     * The count, the current index and canRestore are saved too, and restoreTabs reads them all on
     * the next launch.
     */
    @Override
    public void saveTabs() {
        String urls = "";
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            boolean isHome = getTabManager().getTabAt(i).isHomePage();
            String url = "file:///android_asset/home/custompage.html";
            if (isHome) {
                StringBuilder builder = new StringBuilder().append(urls).append("^");
                if (!getTabManager().getTabAt(i).getHomePageUrl().equals("")) {
                    url = getTabManager().getTabAt(i).getHomePageUrl();
                }
                urls = builder.append(url).toString();
            } else {
                StringBuilder builder = new StringBuilder().append(urls).append("^");
                if (!getTabManager().getTabAt(i).getUrl().equals("")) {
                    url = getTabManager().getTabAt(i).getUrl();
                }
                urls = builder.append(url).toString();
            }
        }
        ConfigPrefs.setWebUrls(activity, urls);
        // restoreTabs takes the list only with this count, and opens the tab at this position
        ConfigPrefs.setTabCount(activity, getTabManager().getTabCount());
        ConfigPrefs.setCurrentPosition(activity, getTabManager().getCurrentIndex());
        ConfigPrefs.setCanRestore(activity, true);
    }

    @Override
    public void onProgressUpdate(Tab tab, int progress) {
        controller.updateBarsForTab(tab, false);
    }

    /**
     * Loads the sites on first use only. Later calls return the same list, which the caller can
     * change.
     */
    @Override
    public ArrayList<ContentEntity> getSiteList() {
        if (siteList.size() == 0) {
            loadSites();
        }
        return siteList;
    }

    /**
     * type 1 rebuilds the list from the database. Any other type appends the preference sites and
     * another add entry.
     */
    @Override
    public ArrayList<ContentEntity> reloadSiteList(int type) {
        if (type == 1) {
            siteList.clear();
            loadSites();
        } else {
            appendConfiguredSites();
        }
        return siteList;
    }

    @Override
    public void attachToController() {
        controller.attachPresenter(this);
    }

    @Override
    public NovelReaderFragment getReaderFragment() {
        return controller.getReaderFragment();
    }

    @Override
    public void hideKeyboard() {
        controller.hideKeyboard();
    }

    /**
     * Home fragments are looked up by the same "home" plus tab hashCode tag, and tabs without one
     * are skipped.
     */
    @Override
    public void refreshHomeFragments() {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home" + getTabManager().getTabAt(i).hashCode());
            if (homeFragment != null) {
                homeFragment.requestLabelRefresh();
            }
        }
    }

    @Override
    public TabManager getTabManager() {
        return tabManager;
    }

    @Override
    public void searchInCurrentTab(String text) {
        getCurrentTab().search(text);
    }

    /**
     * Returns the WebView's first child, which must be a PageView for the cast. When there is no
     * child or the cast fails, the cached pageView from onPostResume is returned, and that may be
     * null.
     */
    @Override
    public PageView getCurrentPage() {
        try {
            WebView view = tabManager.getCurrentTab().getWebView();
            if (view.getChildCount() == 0) {
                return pageView;
            }
            return (PageView) view.getChildAt(0);
        } catch (Exception e) {
            return pageView;
        }
    }

    @Override
    public void showBottomBar() {
        controller.onShowBottomBar();
    }

    @Override
    public void updateTitleFromCurrentPage() {
        controller.updateTitleFromPage(((BrowserMainController) controller).getCurrentTab());
    }

    /**
     * The favicon is saved under a file name built from the page URL, so pages with the same URL
     * share one file.
     */
    @Override
    public void onPageFavicon(Tab tab, WebView view, Bitmap bitmap) {
        String fileName = DataMigrationUtils.urlToFileName(view.getUrl());
        DeviceUtils.saveBitmap(activity, fileName, bitmap);
    }

    @Override
    public void detachTab(Tab tab) {
        controller.detachTab(tab);
    }

    @Override
    public void onFindAction(int index) {
        controller.onFindAction(index);
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        controller.onConfigurationChanged(configuration);
    }

    @Override
    public void handleDownloadEvent(ItemEvent event) {
        controller.handleDownloadEvent(event);
    }

    @Override
    public void showStartPage() {
        tabManager.getCurrentTab().resetNovel();
        tabManager.getCurrentTab().showHomePage();
    }

    @Override
    public void hideCustomView() {
        controller.hideCustomView();
    }

    @Override
    public Tab createTab(boolean incognito, boolean loadDefault, boolean forceAdd) {
        return openNewTab(incognito, loadDefault, forceAdd);
    }

    @Override
    public void exitFullscreen() {
        controller.exitSelectModeShowingBottomBar();
        controller.setToolbarsVisible(true);
        FullScreenUtils.exitFullScreen(activity);
        controller.hidePageProgress();
    }

    /**
     * Every load update also tries to save history, and saveHistory decides whether the page
     * counts.
     */
    @Override
    public void onPageLoaded(Tab tab, boolean finished) {
        controller.updateBarsForTab(tab, finished);
        saveHistory(tab);
    }

    @Override
    public void showReaderSettings() {
        controller.getReaderFragment().openSettings();
    }

    @Override
    public void applySavedTheme() {
        MainController current = controller;
        if (current != null) {
            current.applySavedTheme();
        }
    }

    @Override
    public Tab getCurrentTab() {
        return tabManager.getCurrentTab();
    }

    @Override
    public void hidePageProgress() {
        controller.hidePageProgress();
    }

    @Override
    public void updateTabCount(Tab tab) {
        controller.updateTabCount();
    }

    public void playDownloadMarkerAnimation() {
        controller.playDownloadMarkerAnimation();
    }

    /**
     * Removes the PageView that onPostResume added, along with any other child views, so the next
     * onPostResume adds a new one.
     */
    @Override
    public void removePageViews() {
        try {
            tabManager.getCurrentTab().getWebView().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the database permission request through EasyPermissions. The weather expiry and
     * the chosen city are cleared, so reloadWeather fetches without a city and stores the reply as
     * the current city.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        ConfigPrefs.setWeatherTime(activity, 0L);
        ConfigPrefs.setCurrentChoiceCity(activity, "");
        reloadWeather();
    }

    @Override
    public void onPageNotice(Tab tab, String message, int type) {
        controller.showErrorPage(message, type);
    }

    @Override
    public void closeFindBar() {
        controller.onFindAction(4);
    }

    @Override
    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    @Override
    public void onTabLoading(Tab tab) {
        controller.showLoadingView();
    }

    @Override
    public void showMainMenu() {
        controller.showPopupMenu();
    }

    @Override
    public void showTopBarOnly() {
        controller.showTopBarOnly();
    }

    @Override
    public void refreshDownloadBadge() {
        controller.refreshDownloadBadge();
    }

    @Override
    public void setTitleProgress(int progress) {
        controller.setTitleProgress(progress);
    }

    @Override
    public void showFindResult(boolean found, String text) {
        controller.showFindResult(found, text);
    }

    @Override
    public void showShortToast(String text) {
        DataMigrationUtils.showShortToast(text);
    }

    @Override
    public void setMainLayoutVisible(int state) {
        controller.setMainLayoutVisible(state);
    }

    @Override
    public void attachWebView(WebView view) {
        controller.bindWebView(view);
    }

    /**
     * Fetches the ad-block rules on a worker thread unless patterns.ini exists and is less than
     * four hours old. Nothing happens before Lollipop.
     */
    @Override
    public void updateAdblockRules(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String absolutePath = context.getDir("adblock", Context.MODE_PRIVATE).getAbsolutePath();
        if (new File(absolutePath + "/patterns.ini").exists()) {
            long currentTimeMillis = System.currentTimeMillis();
            // 14400000 ms is four hours. For example, rules recorded at time T are skipped at T
            // plus three hours and fetched again at T plus five.
            long expireTime = AppPrefs.getAdBlockTime(context) + 14400000L;
            String timeMessage = "currentTimeMillis===" + currentTimeMillis;
            String expireMessage = "adblockFileTime====" + expireTime;
            if (currentTimeMillis < expireTime) {
                return;
            }
        }
        String pathMessage = "getAbsolutePath====" + absolutePath;
        new Thread(() -> downloadAbpRules(absolutePath, context)).start();
    }

    @Override
    public void hideTopBar() {
        controller.hideTopBar();
    }

    @Override
    public void refreshUserAvatar() {
        // The avatar is not refreshed while the download dialog is showing.
        if (!isDownloadDialogShowing()) {
            controller.refreshUserAvatar();
        }
    }

    @Override
    public void updateTitleForCurrentTab(int index) {
        controller.updateTitleForTab(((BrowserMainController) controller).getCurrentTab(), index);
    }

    @Override
    public void activateTab(Tab tab) {
        // A null tab, as openNewTab returns at the tab limit, is ignored. The controller switches
        // views before TabManager records the new current tab.
        if (tab != null) {
            controller.switchToTab(tab);
            tabManager.activateTab(tab);
        }
    }

    @Override
    public void setToolbarsVisible(boolean visible) {
        controller.setToolbarsVisible(visible);
    }

    @Override
    public void showTabLimitToast() {
        controller.showTabLimitToast();
    }

    @Override
    public MainController getMainController() {
        return controller;
    }

    /**
     * Opens and activates a normal tab. It returns null at the tab limit, after updateReaderTheme
     * has been called.
     */
    public Tab openBlankTab() {
        return createTab(false, true, false);
    }

    /**
     * Goes through onDownloadStart with no length, so a non-APK download shows an unknown size.
     */
    public void downloadUrl(String url) {
        onDownloadStart(url, null, null, null, 0L);
    }

    @Override
    public void hideReadGuide() {
        controller.hideReadGuide();
    }

    /**
     * Adds the page to history unless the tab is incognito, the title is empty, the URL fails
     * AppConfig.isValidUrl, no-trace mode is on, or the page is the app's own site page. An
     * unavailable database shows a storage-full toast instead.
     */
    public void saveHistory(Tab tab) {
        PageInfo pageInfo = tab.getPageInfo();
        try {
            if (!pageInfo.incognito) {
                String title = pageInfo.title;
                if (title != null && !title.equals("") && AppConfig.isValidUrl(pageInfo.url)) {
                    UrlEntity entity = new UrlEntity();
                    entity.setUrl(pageInfo.url);
                    entity.setTitle(pageInfo.title);
                    entity.setTimestamp(System.currentTimeMillis());
                    entity.setType(1);
                    // Search result pages get weight 0 and other pages weight 1.
                    if (DataMigrationUtils.isSearchResultUrl(entity.getUrl())) {
                        entity.setWeight(0);
                    } else {
                        entity.setWeight(1);
                    }
                    entity.setOrderby(0L);
                    if (DatabaseHelper.getInstance().getDatabase() == null) {
                        Toast.makeText(activity, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String url = entity.getUrl();
                    if (!BottomMenuDialog.noTraceMode
                            && !url.startsWith(com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/site.aspx")) {
                        PageDao pageDao = historyDao;
                        if (pageDao != null) {
                            pageDao.addHistory(entity, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void navigateTab(Tab tab, String url) {
        loadUrlWithHeaders(tab, url, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    int getTabLimit() {
        return 20;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Receives the intent that runWhenReady finally hands over.
     */
    interface IntentCallback {
        void accept(Intent intent);
    }

    /**
     * Tracks removable storage. A mount or a scan sets the storage level to 100, and a removal or
     * unmount sets it to 0 and moves the download position to 2. When the current storage path is
     * the app folder on the storage root, it also pauses every listed task and writes state 2 for
     * it.
     */
    class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Mount and scanner actions are the ones that set the level to 100. Other actions are
            // checked against the removal group and ignored if they do not match.
            if (!"android.intent.action.MEDIA_MOUNTED".equals(action)
                    && !"android.intent.action.MEDIA_SCANNER_STARTED".equals(action)
                    && !"android.intent.action.MEDIA_SCANNER_FINISHED".equals(action)) {
                if ("android.intent.action.MEDIA_REMOVED".equals(action)
                        || "android.intent.action.MEDIA_UNMOUNTED".equals(action)
                        || "android.intent.action.MEDIA_BAD_REMOVAL".equals(action)) {
                    BrowserApplication.storagePercent = 0.0F;
                    ConfigPrefs.setDownloadPosition(activity, 2);
                    if (AppConfig.currentStoragePath.equals(AppConfig.storageRoot + AppConfig.appFolder + File.separator)) {
                        if (downloadDao == null) {
                            SQLiteDatabase database = DownloadDatabaseHelper.getInstance(activity).getDatabase();
                            if (database != null) {
                                downloadDao = new DownloadTaskDb(database, activity);
                            }
                        }
                        if (downloadDao == null) {
                            return;
                        }
                        // Tasks are paused only while the service binder exists. The DAO is
                        // rebuilt first if it was null.
                        for (DownloadEntity entity : downloadDao.getEntities(3)) {
                            if (downloadBinder != null) {
                                downloadBinder.getService().pauseTask(entity, activity);
                                downloadDao.updateTaskState(2, entity.Url, Boolean.TRUE);
                            }
                        }
                        AppConfig.currentStoragePath = AppConfig.storageRoot + AppConfig.appFolder + File.separator;
                    }
                }
            } else {
                BrowserApplication.storagePercent = 100.0F;
            }
        }
    }

    /**
     * Pauses every download when Wi-Fi or mobile data drops, and resumes unpaused ones when Wi-Fi
     * connects. Its work runs through runWhenReady, so a burst of broadcasts is handled once.
     */
    class NetworkReceiver extends BroadcastReceiver {
        /**
         * Set when a pause hit a task that was running, and cleared before the method returns. It
         * decides whether the pause toast is shown.
         */
        private boolean hadActiveDownloads = false;

        private void handleConnectivityChange(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The changed network comes from the broadcast's networkInfo extra. The current Wi-Fi
            // and mobile states come from ConnectivityManager, and a broadcast without that extra
            // is ignored.
            NetworkInfo changedInfo = intent.getParcelableExtra("networkInfo");
            if (changedInfo == null) {
                return;
            }
            int type = changedInfo.getType();
            // A loss counts only if the changed network is of that type and the manager no longer
            // reports it as connected.
            boolean wifiLost = type == ConnectivityManager.TYPE_WIFI && (wifiInfo == null || !wifiInfo.isConnected());
            boolean mobileLost = type == ConnectivityManager.TYPE_MOBILE && (mobileInfo == null || !mobileInfo.isConnected());
            // When Wi-Fi has connected, every unpaused file task and video task is started,
            // whatever network changed.
            if (NetworkInfo.State.CONNECTED == changedInfo.getState() && wifiInfo != null
                    && wifiInfo.isConnected()) {
                for (DownloadEntity entity : downloadDao.getEntities(3)) {
                    if (entity.ifPause == 0 && downloadBinder != null) {
                        startDownload(entity, Boolean.TRUE, 0);
                    }
                }
                for (VideoTaskItem item : downloadDao.getVideoTasks()) {
                    if (item.getIfPause() == 0) {
                        saveVideoTask(item, Boolean.TRUE);
                    }
                }
            } else if (wifiLost || mobileLost) {
                // ifPause is read before the pause, so the toast counts only tasks that were
                // running. Video tasks are paused even without a binder, since they do not use the
                // service.
                for (DownloadEntity entity : downloadDao.getEntities(3)) {
                    int ifPause = entity.ifPause;
                    if (downloadBinder != null) {
                        pauseDownload(entity);
                        if (ifPause == 0) {
                            hadActiveDownloads = true;
                        }
                    }
                }
                for (VideoTaskItem item : downloadDao.getVideoTasks()) {
                    pauseDownload(item);
                    if (item.getIfPause() == 0) {
                        hadActiveDownloads = true;
                    }
                }
                // The toast is skipped if Wi-Fi is connected again by now. It names the lost
                // network: mobile data or Wi-Fi.
                if (hadActiveDownloads) {
                    String message = mobileLost ? "无网络，已暂停下载" : "WIFI关闭，已暂停下载";
                    Boolean hasNet = DataMigrationUtils.isWifiConnected(activity);
                    if (hasNet != null && hasNet) {
                        hadActiveDownloads = false;
                        return;
                    }
                    DataMigrationUtils.showToastDelayed(activity, message, 4000L);
                    hadActiveDownloads = false;
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Ignore changes until pending downloads were resumed, and for 3 seconds after that.
                if (AppConfig.lastCheckTime == 0L || System.currentTimeMillis() - AppConfig.lastCheckTime < 3000L) {
                    return;
                }
                // Only the connectivity action is handled. Without a download DAO there are no
                // tasks to pause or resume.
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    if (downloadDao == null) {
                        return;
                    }
                    // Routed through runWhenReady so several broadcasts queued in one main-loop
                    // pass lead to one check with the newest intent.
                    runWhenReady(intent, intent1 -> handleConnectivityChange(context, intent1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
