/*
 * Sets up process-wide state when the app starts and holds global flags that other screens read
 * and write as static fields. onCreate gives WebView its own data directory in secondary processes
 * and reads launch data to choose the download storage path. It also creates a shortcut, registers
 * three local broadcast receivers and the activity lifecycle callbacks, and pre-initializes
 * analytics. Adblock, the ad SDKs and full analytics start in initAnalytics, which onCreate runs
 * only once the agreement is accepted. The lifecycle callbacks count started activities to detect
 * the move to background and keep the last resumed activity, which the download receiver uses to
 * route events.
 */
package com.cy.browser;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.cy.browser.ads.AdSdkInitializer;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.LaunchDataReader;
import com.cy.browser.utils.ShortcutHelper;
import com.ld.app.yiliubagame.PlayActivity;
import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.AdManagerProvider;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.FileCopier;
import com.tormetra.publiccode.util.PackageTracker;
import com.tormetra.publiccode.util.PermissionConstants;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.adblockplus.libadblockplus.HttpClient;
import com.cy.browser.R;
import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

public class BrowserApplication extends Application {
    /**
     * Set in onCreate from the launch data's "result"; never null after that, because a null value
     * becomes "".
     */
    public static String removableCardFolder="";
    public  static int launchMode=2;

    public static float removableCardCount;
    /**
     * Set in onCreate; initAdblock and the oaid callback read it, so they must not run before
     * onCreate.
     */
    public static Context appContext;
    public BrowserActivity browserActivity;

    /**
     * Last resumed activity other than the splash and agreement screens; it is set in
     * onActivityResumed and not reset when that activity stops.
     */
    private Activity currentActivity=null;

    // 收到此文件类型时重新加载广告拦截
    private final int adblockResetType = 5002;


    /**
     * 0 until the app first goes to background, 1 once every counted activity has stopped, 2 when
     * one resumes after that; nothing here sets it back to 0.
     */
    public static int appState= 0;
    public static boolean browserForeground=false;//是否是位于浏览器界面
    /**
     * Set in onCreate, so getInstance returns null before then and getPreferences must not be
     * called earlier.
     */
    private static BrowserApplication instance;

    public static boolean networkAvailable;
    public static boolean nightMode;
    public static boolean fullScreen;
    public static boolean findBarOpen;

    public static boolean homePageShown=true;
    public static boolean initialized;
    public static boolean adblockReady;
    public static boolean splashFinished;
    public static boolean firstLaunch;
    public static boolean privateMode;
    public static boolean videoPlaying;
    public static boolean fullScreenEnabled;
    public static boolean adsEnabled;
    public static boolean copyRowAllowed;
    public static boolean adBlockPanelShown;
    public static boolean exitedFullScreen;
    public static boolean autoFullScreen;
    public static float storagePercent;
    /**
     * Assigned only when initAdblock finds both the native library and patterns.ini and the helper
     * is not yet initialized; otherwise it stays null.
     */
    public static AdblockEngineProvider adblockProvider;

    public static String versionName;


    /**
     * Handles "com.tormetra.novel.ad". index must be a decimal string or parseInt throws; the tag is
     * "game" plus index + 1, so "0" gives "game1". NEW_TASK is required because this starts from
     * the Application context.
     */
    public class AdBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String adUrl=intent.getStringExtra("adUrl");
            String index = intent.getStringExtra("index");
            final Intent playIntent = new Intent(context, PlayActivity.class);
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playIntent.putExtra("url", adUrl);
            DataMigrationUtils.logEvent(context, "game" + (Integer.parseInt(index) + 1));
            // Starts through the enclosing Application's startActivity, not the context argument;
            // the NEW_TASK flag set above lets it do that.
            startActivity(playIntent);
        }
    }
    public class AdBroadCastfileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String filepath=intent.getStringExtra("filepath");
            final Intent browserIntent = new Intent(context, BrowserActivity.class);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.putExtra("url", "file://"+filepath);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityStateUtil.startActivity(context, browserIntent);

        }
    }
    private void registerOpenFileReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction("open_Html_Js");
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(new AdBroadCastfileReceiver(), filter);

    }
    private void registerNovelAdReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tormetra.novel.ad");
        LocalBroadcastManager.getInstance(this).registerReceiver(new AdBroadCastReceiver(), filter);

    }
    /**
     * Download events and the adblock reset both arrive on this action, and LocalReceiver tells
     * them apart by the "filetype" extra.
     */
    private void registerDownloadEventReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction("MY_NEW_LIFEFORM");
        LocalBroadcastManager.getInstance(this).registerReceiver(new LocalReceiver(), filter);
    }


    /**
     * Started activities, not counting SplashActivity and UserAgreementActivity; start and stop
     * skip the same classes, so the count stays balanced, and reaching 0 marks the move to
     * background.
     */
    int startedActivityCount = 0;

    private void registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                if ((activity instanceof SplashActivity)||(activity instanceof UserAgreementActivity)) return;

                startedActivityCount--;
                if (startedActivityCount == 0) {
                    // app从前台转入后台
                    PackageTracker.get(getInstance()).track(activity.getPackageName());
                    ConfigPrefs.setPauseTimeNow(activity);
                    appState=1;
                    String msg = "app退出到后台_"+appState;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if ((activity instanceof SplashActivity)||(activity instanceof UserAgreementActivity)) return;
                startedActivityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if(!(activity instanceof SplashActivity)&&!(activity instanceof UserAgreementActivity)) {
                    currentActivity=activity;
                    // Only a background state becomes 2, so the first resume after launch leaves
                    // appState at 0.
                    if (appState == 1) {
                        appState = 2;
                    }
                    String msg = "app进入到前台_"+appState;
                }

                // This runs for every activity, including the splash and agreement screens, so
                // resuming either one clears browserForeground.
                if(activity instanceof BrowserActivity) {
                    browserForeground=true;

                }else {
                    browserForeground=false;
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if((activity instanceof SplashActivity)||(activity instanceof UserAgreementActivity)) return;
                // If the saved flag says permission was granted but storage permission is now
                // missing, the whole process ends with System.exit(0) before the activity is set
                // up.
                if (ConfigPrefs.getIsHavePermission(activity)) {
                    if (!DataMigrationUtils.hasPermissions(activity, PermissionConstants.STORAGE_PERMISSIONS)) {
                        System.exit(0);
                    }
                }


            }
        });
    }

    /**
     * Turns each new engine on as soon as it is created, even though initAdblock builds the
     * provider with setDisabledByDefault.
     */
    public static final AdblockEngineProvider.EngineCreatedListener engineCreatedListener = new AdblockEngineProvider.EngineCreatedListener() {
        @Override
        public void onAdblockEngineCreated(AdblockEngine engine) {
            engine.setEnabled(true);
        }
    };

    public static final AdblockEngineProvider.EngineDisposedListener engineDisposedListener = new AdblockEngineProvider.EngineDisposedListener() {
        @Override
        public void onAdblockEngineDisposed() {
        }
    };



    /**
     * Reads the ad app id from resources and starts the ad managers; it is called only from
     * initAnalytics, and only when shouldSkipAdSdk is false.
     */
    private void initAdSdk() {
        String tencentADAppid=getResources().getString(R.string.gdt_appid);
        AdSdkInitializer.init(this);
        AdManagerProvider.init(this);
        com.qq.e.comm.managers.GDTAdSdk.init(this, tencentADAppid);

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate loads any class from the secondary dex
        // files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // From Android P, WebView cannot share a data directory between processes, so each process
        // other than the main one (whose name equals the package name) gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        appContext=getApplicationContext();
        try {
            // Class.forName runs the class's static initializer now, on the main thread; failures
            // are ignored so startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        try {
            Class.forName("com.cy.browser.view.HistoryView");
        } catch (Throwable ignore) {
            // ignored
        }
        try{
            // The native library is optional: if it cannot be loaded, startup continues without
            // it.
            System.loadLibrary("msaoaidsec");
        }catch (Throwable e){
            // ignored
        }

        instance=this;
        AppConfig.screenWidth = DataMigrationUtils.getScreenWidth(appContext);
        AppConfig.screenHeight = DataMigrationUtils.getScreenHeight(appContext);

        LaunchDataReader launchDataReader = new LaunchDataReader(this);

        Bundle data = launchDataReader.read();
        // A count of 0 means no removable card: the download position is forced to 2. With
        // position 3 the data directory becomes removableCardFolder + dataSuffix, so
        // removableCardFolder is changed from null to "" first.
        removableCardCount = data.getFloat("count");

        removableCardFolder = data.getString("result");
        if (removableCardFolder == null) {
            removableCardFolder = "";
        }
        if (removableCardCount == 0) {
            ConfigPrefs.setDownloadPosition(appContext, 2);
            AppConfig.currentStoragePath = AppConfig.storageRoot + AppConfig.appFolder + File.separator;
        } else {
            // Only download position 3 uses the removable card; any other saved position uses root
            // + appFolder + "/".
            if (ConfigPrefs.getDownloadPosition(appContext) == 3) {
                AppConfig.currentStoragePath = removableCardFolder+AppConfig.dataSuffix;
            } else {
                AppConfig.currentStoragePath = AppConfig.storageRoot + AppConfig.appFolder + File.separator;
            }
        }


        ShortcutHelper helper = new ShortcutHelper(getApplicationContext());
        helper.create(getString(com.cy.browser.R.string.app_name));

        String version= Build.VERSION.RELEASE;

        int sdkVersion=DataMigrationUtils.getSdkVersion();
        // The flag is cleared below 850000 KB of total memory (about 830 MB), on Android 4.4.2, on
        // 4.4.4 with a model containing "MI", or at SDK 15 or lower; otherwise the saved value is
        // kept. A failed read of /proc/meminfo returns 1000000, which passes the memory check.
        if (getTotalMemory() < 850000 || version.equals("4.4.2") ||  (version.equals("4.4.4") && isMiDevice()) ||  sdkVersion<=15) {
            ConfigPrefs.setNameVersionInt(appContext,false);
        }

        registerDownloadEventReceiver(appContext);
        registerOpenFileReceiver(appContext);
        registerNovelAdReceiver(appContext);

        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // If the package lookup throws, the stack trace is printed and versionName stays null.
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered in Application.onCreate, before any activity starts, so the started count
        // includes every counted activity.
        registerActivityCallbacks();
        // preInit always runs; adblock, ads and full analytics start only when
        // isAgreementAccepted is true, otherwise they stay off until initAnalytics is called.
        UMConfigure.preInit(this, getString(R.string.umeng_appkey), ActivityStateUtil.getChannel(this));
        if (AdConfigPrefs.isAgreementAccepted(this)) {
        	initAnalytics();
        }
        ViewTarget.setTagId(R.id.glide_tag);
        // Assigned only at the end of onCreate, so getPreferences returns null if it is called
        // earlier in onCreate.
        preferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
    }

    /**
     * Runs the setup that waits for the agreement, in order: adblock, the ad SDKs unless
     * shouldSkipAdSdk is true, full analytics init, an oaid fetch, and the QQ SDK permission flag.
     */
    public void initAnalytics(){
        initAdblock();
        //广告
        if(!ActivityStateUtil.shouldSkipAdSdk(appContext)) {
            initAdSdk();
        }

        //友盟
        UMConfigure.init(this, getString(R.string.umeng_appkey), ActivityStateUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "");
        //获取oaid
        if(TextUtils.isEmpty(AdConfigPrefs.getDeviceId(this))){
            UMConfigure.getOaid(this, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    AdConfigPrefs.setDeviceOaid(appContext, oaid );
                    String msg = "umOaid："+oaid;
                }
            });
        }
        //告知QQ SDK已获得用户授权
        Tencent.setIsPermissionGranted(true);
    }

    /**
     * Builds the adblock engine only on Lollipop and later, and only when the native library in
     * the "libs" dir and patterns.ini in the "adblock" dir both exist; otherwise it returns
     * without a provider. On Lollipop and later HttpClient.soUrl is set in either case.
     */
    private static void initAdblock(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String msg = "当前手机的架cpu架构"+android.os.Build.CPU_ABI;

            File libPath = appContext.getDir("libs", MODE_PRIVATE);
            File extLibPath = appContext.getDir("adblock", MODE_PRIVATE);
            HttpClient.soUrl = libPath.getAbsolutePath() + "/" + "libadblockplus-jni.so";
            String adblockIni = extLibPath.getAbsolutePath() + "/" + "patterns.ini";
            if (new File(HttpClient.soUrl).exists() && new File(adblockIni).exists()) {
                String adblockDir = extLibPath.getAbsolutePath();
                File dir = new File(adblockDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileCopier.copyAsset(appContext, adblockDir, "prefs.json");
                // Because of this check, repeated calls do nothing once the helper is set up,
                // which is why LocalReceiver deinits it before calling resetAdblock.
                if (!AdblockHelper.get().isInit()) {
                    HashMap<String, Integer> initializedSubscriptions = new HashMap<String, Integer>();
                    adblockProvider = AdblockHelper.get().init(
                            appContext,
                            adblockDir,
                            "ADBLOCK"
                    )
                            .preloadSubscriptions(
                                    "ADBLOCK_PRELOAD",
                                    initializedSubscriptions
                            )
                            .addEngineCreatedListener(engineCreatedListener)
                            .addEngineDisposedListener(engineDisposedListener)
                            .setDisabledByDefault()
                            .getProvider();
                    adblockProvider.retain(true);
                }
            }

        }
    }
    /**
     * Re-runs initAdblock; it only rebuilds the engine if AdblockHelper was deinited first.
     */
    static void resetAdblock(){
        initAdblock();
    }
    /**
     * Matches "MI" anywhere in the model string, case-sensitively, so "XMIX" matches but "mi" does
     * not.
     */
    private boolean isMiDevice(){
        boolean isMiDevice=false;
        String deviceModel= DataMigrationUtils.getDeviceModel();
        if (deviceModel.contains("MI")) {
            isMiDevice=true;
        }
        return isMiDevice;
    }
    /**
     * Handles "MY_NEW_LIFEFORM". A filetype equal to adblockResetType tears down and rebuilds
     * adblock. Any other type goes, with its filename and path, to handleDownloadEvent, but only
     * while the last resumed activity is a DownloadManagerActivity or BrowserActivity; otherwise
     * the event is dropped.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filename = intent.getStringExtra("filename");
            String localPath = intent.getStringExtra("filepath");
            int type = intent.getIntExtra("filetype", 0);

            if(type==adblockResetType){
                //屏蔽关闭
                if (AdblockHelper.get().isInit()) {
                    AdblockHelper.deinit();
                }
                resetAdblock();
            }else {
                if (currentActivity != null && (currentActivity instanceof DownloadManagerActivity || currentActivity instanceof BrowserActivity)) {
                    ActivityStateUtil.handleDownloadEvent(currentActivity, filename, localPath, type);
                }
            }
        }
    }

    /**
     * Splits the first line of /proc/meminfo on whitespace; "MemTotal: 3891200 kB" gives
     * ["MemTotal:", "3891200", "kB"], so tokens[1] is the total in KB. Any IOException returns
     * 1000000.
     */
    public long getTotalMemory() {
        String meminfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] tokens;
        long totalMemory = 0;
        try (FileReader fileReader = new FileReader(meminfoPath);
             BufferedReader reader = new BufferedReader(
                    fileReader, 8192)) {
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            String msg = "---"+firstLine;
            tokens = firstLine.split("\\s+");

            totalMemory = Integer.valueOf(tokens[1]);//获得系统总内存，单位是KB

        } catch (IOException e) {
            return 1000000;
        }
        return totalMemory;
    }




    public BrowserApplication() {

    }

    /**
     * 获取Application实例
     */
    public static BrowserApplication getInstance() {
        return instance;
    }




    /**
     * Reads the static nightMode, so it returns the same value whichever instance it is called on.
     */
    public boolean isNightMode(){
        return nightMode;
    }

    /**
     * Returns the "CONFIG" preferences that onCreate opens; it needs instance to be set.
     */
    public static SharedPreferences getPreferences() {
        return getInstance().preferences;
    }




    private SharedPreferences preferences;


}
