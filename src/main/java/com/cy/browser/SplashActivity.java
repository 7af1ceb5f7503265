/*
 * Decides at launch whether to go straight to the browser because start-up already ran in this
 * process, to ask for storage, or to show the agreement first. A storage answer can arrive through
 * the helper's callback, onRequestPermissionsResult or onActivityResult, and each path ends in
 * onStorageResult. That method sets the global storage paths, runs and registers the initializers,
 * then opens the browser. openBrowser forwards the launch intent's data and extras and finishes
 * this screen.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cy.browser.db.AppInitializer;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigLoader;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.ImageSaver;
import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.config.PublicCodeConfigFactory;
import com.tormetra.publiccode.config.PublicCodeRegistry;
import com.tormetra.publiccode.noveltranscode.data.NovelTranscodeInitializer;
import com.tormetra.publiccode.noveltranscode.data.NovelTranscodeRegistry;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.AdReportUtil;
import com.tormetra.publiccode.util.CacheDirs;
import com.tormetra.publiccode.util.PermissionConstants;

import java.io.File;

import thirdparty.shared.core.data.ThirdPartyInitializer;
import thirdparty.shared.core.data.ThirdPartyRegistry;
import thirdparty.shared.core.update.UpdateHelper;

/**
 * The launcher: the user agreement until it is accepted (UserAgreementActivity records consent
 * and starts the SDKs), then storage permission (request 5000), the start-up of paths and stores,
 * and the browser, which gets this intent's data and extras ("url").
 */
public class SplashActivity extends AppCompatActivity {

    private static final int REQUEST_AGREEMENT = 5010;
    private static final int REQUEST_STORAGE = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // splashShown is static and set at the end of onStorageResult, so a later launch in the
        // same process skips agreement, permission and initialization.
        if (AppConfig.splashShown) {
            openBrowser();
        } else if (AdConfigPrefs.isAgreementAccepted(this)) {
            requestStorage();
        } else {
            // The answer comes back through onActivityResult with REQUEST_AGREEMENT.
            startActivityForResult(new Intent(this, UserAgreementActivity.class), REQUEST_AGREEMENT);
        }
    }

    private void requestStorage() {
        DataMigrationUtils.requestStoragePermission(this, REQUEST_STORAGE, new DataMigrationUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                onStorageResult(true);
            }

            @Override
            public void onDenied() {
                onStorageResult(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_AGREEMENT) {
            // Refused: the app ends here, with no SDK started.
            if (resultCode == RESULT_OK) {
                requestStorage();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            // The grant is read from the current permission state, not from resultCode.
            onStorageResult(DataMigrationUtils.hasPermissions(this, PermissionConstants.STORAGE));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // Here too the permission state is checked rather than grantResults.
            onStorageResult(DataMigrationUtils.hasPermissions(this, PermissionConstants.STORAGE));
        }
    }

    /**
     * The start-up that BookmarkHistoryActivity repeats for request 5000. Without storage
     * permission the public-storage paths and the data migration are left out.
     */
    private void onStorageResult(boolean granted) {
        if (granted) {
            ConfigPrefs.setIsHavePermission(this, true);
            DataMigrationUtils.loadCachedData(this);
            // With storage mounted the root is the public Downloads folder; otherwise it is the
            // external storage root.
            if (ActivityStateUtil.isSdcardMounted(this)) {
                UpdateHelper.ROOT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
            } else {
                UpdateHelper.ROOT = Environment.getExternalStorageDirectory() + File.separator;
            }
            AppConfig.storageRoot = UpdateHelper.ROOT;
            AppConfig.packageName = getPackageName();
            // Paths build on the root: with root /sdcard/Download/ and app folder F, both the
            // storage and the cache path become /sdcard/Download/F/.
            AppConfig.currentStoragePath = AppConfig.storageRoot + AppConfig.appFolder + File.separator;
            AppConfig.cacheDirPath = AppConfig.currentStoragePath;
            CacheDirs.cacheRoot = AppConfig.currentStoragePath;
        }
        // Runs whether or not permission was granted; when it was denied, the paths in AppConfig
        // are left as they were.
        DataMigrationUtils.setupPathProvider(this);
        ImageSaver.initVideoDownloadPath(this);
        AppInitializer.init(this);
        // Each helper is initialized once now and also given an initializer instance to keep.
        DatabaseHelper.setInitializer(new AppInitializer(this));
        NovelTranscodeInitializer.init(this);
        NovelTranscodeRegistry.setListener(new NovelTranscodeInitializer(this));
        ThirdPartyInitializer.init(this);
        ThirdPartyRegistry.setInitializer(new ThirdPartyInitializer(this));
        PublicCodeRegistry.setConfig(PublicCodeConfigFactory.create(this, true));
        AdReportUtil.reportAppStart(this);
        if (granted) {
            // Placed after the initializers, so migration runs with the database helper and the
            // registries already set up.
            DataMigrationUtils.migrateData(this);
        }
        // The server's config (search engines, start-page sections, resource pack) for this run.
        ConfigLoader.fetchConfig(this);
        // Both flags are set before leaving, so other code and a later launch see start-up as
        // done.
        BrowserApplication.initialized = true;
        AppConfig.splashShown = true;
        openBrowser();
    }

    private void openBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        // The data URI and the extras such as "url" are copied so the browser opens what this
        // launch asked for.
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack, so back from the browser does not return
        // here.
        finish();
    }
}
