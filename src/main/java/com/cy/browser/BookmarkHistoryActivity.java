/*
 * Hosts a BookmarkHistoryScreen that hands a chosen string back to the caller, and finishes the
 * storage-dependent app setup if storage access is granted later. onCreate sends the user to
 * SplashActivity when AppConfig.splashShown is false. Otherwise it builds the screen from the
 * "position" and "type" extras and picks the title from type. A result from the screen goes back
 * under extra "result" with result code 90, and the activity finishes. If storage permission is
 * missing, a dialog can open the all-files settings; onActivityResult for that request recomputes
 * storage paths, runs the initializer chain and refreshes the screen.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cy.browser.R;
import com.cy.browser.db.AppInitializer;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.view.BookmarkHistoryScreen;
import com.cy.browser.view.dialog.StoragePermissionDialog;
import com.tormetra.publiccode.config.PublicCodeConfigFactory;
import com.tormetra.publiccode.config.PublicCodeRegistry;
import com.tormetra.publiccode.noveltranscode.data.NovelTranscodeInitializer;
import com.tormetra.publiccode.noveltranscode.data.NovelTranscodeRegistry;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdReportUtil;
import com.tormetra.publiccode.util.CacheDirs;
import com.tormetra.publiccode.util.PermissionConstants;

import java.io.File;

import thirdparty.shared.core.data.ThirdPartyInitializer;
import thirdparty.shared.core.data.ThirdPartyRegistry;
import thirdparty.shared.core.update.UpdateHelper;

public class BookmarkHistoryActivity extends RootActivity {

    private FrameLayout containerLayout;
    /**
     * Kept as a field so onActivityResult can call refresh after access is granted; it stays null
     * when onCreate redirects to the splash screen.
     */
    private BookmarkHistoryScreen screen;

    /**
     * Receives the string the screen picks; the implementation in onCreate sets the activity
     * result and calls finish on each call.
     */
    public static interface ResultCallback{
        void onResult(String result);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookmark_history;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish stops the rest of onCreate, so on this path no screen is
        // built and no views are bound.
        if(!AppConfig.splashShown) {
            ActivityStateUtil.startActivity(this, new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        Intent intent=getIntent();
        // Both extras fall back when absent: position 0 and type false, which selects the untyped
        // title below.
        int position = intent.getIntExtra("position", 0);
        boolean type=intent.getBooleanExtra("type",false);

        screen = new BookmarkHistoryScreen(this, new ResultCallback() {
            @Override
            public void onResult(String result) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("result",result);
                intent.putExtras(bundle);
                // Callers recognise this result by code 90 rather than RESULT_OK, and read the
                // value from the extras under "result".
                setResult(90,intent);
                finish();
            }
        },position,type);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        containerLayout= findViewById(R.id.container);
        // MATCH_PARENT in both directions makes the screen fill the container frame.
        containerLayout.addView(screen, params);
        RelativeLayout backButton = findViewById(com.cy.browser.R.id.backLay);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(com.cy.browser.R.id.title_title_tv);
        tvTitle.setVisibility(View.VISIBLE);
        if(type){
            tvTitle.setText(getString(R.string.bookmark_history_title_typed));
        }else {
            tvTitle.setText(getString(R.string.bookmark_history_title));
        }
        // Storage refused at the start is asked for again here, as at the start; the settings
        // page comes back as request 5000.
        if (!DataMigrationUtils.hasPermissions(this, PermissionConstants.STORAGE_PERMISSIONS)) {
            // The second callback is empty; the screen stays usable either way, and the storage
            // setup runs only from onActivityResult.
            StoragePermissionDialog.show(this, () -> DataMigrationUtils.openAllFilesAccessSettings(this, 5000), () -> { });
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the return from the settings page with code 5000 is handled here; resultCode is not
        // read, and the permission is checked directly instead.
        if(requestCode==5000){
            String msg="onActivityResult："+requestCode;
            // If access is still missing, nothing is set up, and this request does not reach the
            // superclass.
            if(!DataMigrationUtils.hasPermissions(this,PermissionConstants.STORAGE_PERMISSIONS)) return;
            // 存储权限已授予，重新初始化存储路径和数据
            DataMigrationUtils.loadCachedData(BookmarkHistoryActivity.this);
            ConfigPrefs.setManualStoragePermission(BookmarkHistoryActivity.this, true);
            if(ActivityStateUtil.isSdcardMounted(this)){
                // The root is the public Downloads folder when the sdcard check passes, otherwise
                // the storage root; it always ends in a separator, so root + appFolder + "/"
                // forms a valid path.
                UpdateHelper.ROOT= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator;
                AppConfig.storageRoot= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator;
            }else {
                UpdateHelper.ROOT= Environment.getExternalStorageDirectory()+File.separator;
                AppConfig.storageRoot= Environment.getExternalStorageDirectory()+File.separator;
            }
            AppConfig.packageName=getPackageName();

            // All three paths point to the same folder; for a root ending in "/" and appFolder
            // "app", each becomes root + "app/".
            AppConfig.currentStoragePath=AppConfig.storageRoot+AppConfig.appFolder+File.separator;
            AppConfig.cacheDirPath=AppConfig.storageRoot+AppConfig.appFolder+File.separator;
            CacheDirs.cacheRoot=AppConfig.storageRoot+AppConfig.appFolder+File.separator;
            // The steps run in the order shown: paths first, and then each init call before its
            // registry receives the matching instance.
            DataMigrationUtils.setupPathProvider(BookmarkHistoryActivity.this);
            AppInitializer.init(BookmarkHistoryActivity.this);
            DatabaseHelper.setInitializer(new AppInitializer(this));
            NovelTranscodeInitializer.init(this);
            NovelTranscodeRegistry.setListener(new NovelTranscodeInitializer(this));
            ThirdPartyInitializer.init(this);
            ThirdPartyRegistry.setInitializer(new ThirdPartyInitializer(this));
            PublicCodeRegistry.setConfig(PublicCodeConfigFactory.create(this, true));
            AdReportUtil.reportAppStart(this);
            DataMigrationUtils.migrateData(this);
            // The app is marked initialized only after migration, and then the screen is asked to
            // refresh.
            BrowserApplication.initialized=true;
            screen.refresh();



        }else {
            // Other request codes go to the superclass unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}
