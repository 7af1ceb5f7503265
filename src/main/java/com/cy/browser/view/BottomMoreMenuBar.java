/*
 * Builds and drives the browser's "more" menu on top of BaseMoreMenuBar. initViews looks up the
 * menu's views in rootView and registers this class as their click listener. onClick dismisses the
 * menu, then either toggles a mode or starts another activity. Display state is shared through
 * static fields on BrowserApplication (nightMode, fullScreenEnabled, adsEnabled) and through
 * preferences, and refreshThemeState re-reads those preferences and picks day or night icons to
 * match. The constructor creates uploadHandler and then calls initViews, which must run before the
 * other instance methods because they use views it assigns.
 */
package com.cy.browser.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.FullScreenUtils;
import com.cy.browser.PhotoActivity;
import com.cy.browser.R;
import com.cy.browser.SettingActivity;
import com.cy.browser.UploadAdActivity;
import com.cy.browser.UserCentreActivity;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.BrowserMainController;
import com.cy.browser.share.ShareUtils;
import com.cy.browser.utils.ServiceRegistry;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.DeviceUtils;
import com.cy.browser.utils.ConfigPrefs;
import com.tormetra.publiccode.util.ActivityStateUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomMoreMenuBar extends BaseMoreMenuBar implements View.OnClickListener {
    /**
     * Static and public, so every instance and other classes share one value. It mirrors the
     * "noCacheOpen" preference: refreshThemeState reloads it and the no-cache menu item flips it.
     */
    public static boolean noCacheEnabled;
    private Activity activity;
    private CircleImageView avatarButton;
    private CircleImageView avatarImage;
    private LinearLayout bottomLayout;
    private ImageView bookmarkIcon;
    private BrowserMainController mainController;
    private ImageView downloadIcon;
    private ImageView favoriteIcon;
    private ImageView fullScreenIcon;
    private ImageView historyIcon;
    private ImageView homeIcon;
    private LinearLayout toolsLayout;
    private ImageView backIcon;
    private ImageView nightIcon;
    /**
     * Assigned only inside refreshThemeState, which initViews calls, so onClick can write
     * preferences through it once construction has finished.
     */
    private SharedPreferences prefs;
    private ImageView reloadIcon;
    private TextView loginButton;
    private TextView titleText;
    private TextView summaryText;
    private ImageView refreshIcon;
    private ImageView shareIcon;
    private BrowserHost browserHost;
    private RelativeLayout userInfoLayout;
    private ImageView feedbackBadge;
    private ImageView noCacheIcon;
    /**
     * Holds "day" or "night" as read from "browser_model". The day/night item toggles only these
     * two values; any other stored string is left unchanged, but applyThemeMode is still called
     * with it.
     */
    private String themeMode;
    private ImageView themeIcon;
    private ImageView uploadAdIcon;
    private TextView userNameText;
    private ImageView photoNoticeDot;
    /**
     * Static and set by whichever instance last ran initViews. refreshDownloadNoticeDot
     * dereferences it, so that method needs at least one instance to have been built first.
     */
    private static ImageView downloadNoticeDot;
    private View backToWebButton;
    private View screenshotButton;
    private View reloadButton;

    /**
     * Collects the clickable item views in the order initViews finds them.
     */
    private List<View> menuItems = new ArrayList<View>();
    /**
     * True only after a Glide load was started for a non-empty icon URL. False whenever a default
     * avatar drawable is shown instead.
     */
    private boolean avatarLoaded;

    public BottomMoreMenuBar(Activity activity, BrowserHost browserHost, BrowserMainController mainController) {
        // baseContext and rootView, used throughout, are inherited from BaseMoreMenuBar, so the
        // base constructor must run before anything touches them.
        super(activity);
        this.avatarLoaded = false;
        // Result of an ad upload: "2" means failure, anything else is the page to open
        this.uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 100 is handled; other messages are ignored. msg.obj must be a
                // String, or the cast below throws.
                if (msg.what == 100) {
                    String curl = (String) msg.obj;
                    if (!"2".equals(curl)) {
                        Intent intent = new Intent(BottomMoreMenuBar.this.baseContext, UploadAdActivity.class);
                        intent.putExtra("curl", curl);
                        ActivityStateUtil.startActivity(BottomMoreMenuBar.this.baseContext, intent);
                        // Returning here skips the failure toast, so exactly one of the two
                        // outcomes happens per message.
                        return;
                    }
                    Toast.makeText(BottomMoreMenuBar.this.baseContext, "上传失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        this.activity = activity;
        this.mainController = mainController;
        this.browserHost = browserHost;
        // Runs last because initViews passes this.activity to Glide and calls refreshThemeState,
        // which needs baseContext and the fields set above.
        initViews();
    }

    /**
     * fullScreenEnabled is set before the icon is chosen so it matches what refreshThemeState would
     * pick. The full screen state is persisted last.
     */
    private void enableFullScreen() {
        // Passes false here, while disableFullScreen passes true when it reverses the same step.
        this.mainController.removeBottomPadding(false);
        FullScreenUtils.enterFullScreen(this.mainController.activity);
        this.mainController.exitSelectModeHidingBottomBar();
        BrowserApplication.fullScreenEnabled = true;
        if (BrowserApplication.nightMode) {
            this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_night);
        } else {
            this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_day);
        }
        Toast.makeText(this.activity, "全屏模式已开启", Toast.LENGTH_SHORT).show();
        ConfigPrefs.setIsFullscreen(this.activity, true);
    }

    private void openBookmarkHistory(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setClass(this.baseContext, BookmarkHistoryActivity.class);
        ((BrowserActivity) this.baseContext).startActivityForResult(intent, 0);
    }

    private void openUserCentre() {
        Intent intent = new Intent(this.baseContext, UserCentreActivity.class);
        intent.putExtra("from", 10);
        // The result comes back to mainController.activity under request code 1070, with "from" set
        // to 10.
        this.mainController.activity.startActivityForResult(intent, 1070);
    }

    /**
     * Sets the icon first, then undoes each step of enableFullScreen. It also clears adsEnabled
     * and resets the stored FullX and FullY to -1 after saving the full screen flag as false.
     */
    private void disableFullScreen() {
        if (BrowserApplication.nightMode) {
            this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_night);
        } else {
            this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_day);
        }
        this.mainController.removeBottomPadding(true);
        FullScreenUtils.exitFullScreen(this.mainController.activity);
        BrowserApplication.fullScreenEnabled = false;
        this.mainController.exitSelectModeShowingBottomBar();
        this.mainController.hidePageProgress();
        BrowserApplication.adsEnabled = false;
        Toast.makeText(this.activity, "全屏模式已关闭", Toast.LENGTH_SHORT).show();
        ConfigPrefs.setIsFullscreen(this.activity, false);
        ConfigPrefs.setFullX(this.activity, -1);
        ConfigPrefs.setFullY(this.activity, -1);
    }

    /**
     * The icon shows only while the download notice preference is set.
     */
    public static void refreshDownloadNoticeDot() {
        // Reads through BrowserApplication.appContext rather than an instance context, which is
        // why the method can be static.
        boolean showDownloadNotice = ConfigPrefs.getShowDownloadNotice(BrowserApplication.appContext);
        int visibility = View.VISIBLE;
        if (!showDownloadNotice) {
            visibility = View.GONE;
        }
        downloadNoticeDot.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so the menu closes even for ids with no case, which fall through
        // to default.
        dismiss();
        String currentUrl;
        Intent intent;
        switch (v.getId()) {
            case R.id.more_menu_no_cache:
                if (noCacheEnabled) {
                    // A day drawable is set whatever the theme. refreshThemeState at the end of
                    // this case re-reads the committed preference and swaps in the night variant
                    // when nightMode is on, so the commit must come before that call.
                    this.noCacheIcon.setImageResource(R.drawable.menu_nocache_off_day);
                    noCacheEnabled = false;
                    Toast.makeText(this.baseContext, "无痕浏览已关闭", Toast.LENGTH_LONG).show();
                    // commit writes synchronously, so refreshThemeState below reads the new value.
                    // BottomBar.noTraceTip is a static view on BottomBar that mirrors this flag.
                    this.prefs.edit().putBoolean("noCacheOpen", noCacheEnabled).commit();
                    BottomBar.noTraceTip.setVisibility(View.GONE);
                } else {
                    this.noCacheIcon.setImageResource(R.drawable.menu_nocache_on_day);
                    noCacheEnabled = true;
                    Toast.makeText(this.baseContext, "无痕浏览已开启", Toast.LENGTH_LONG).show();
                    this.prefs.edit().putBoolean("noCacheOpen", noCacheEnabled).commit();
                    BottomBar.noTraceTip.setVisibility(View.VISIBLE);
                }
                refreshThemeState();
                return;
            case R.id.more_menu_day_night:
                // Example: themeMode "day" becomes "night", and "night" is written to
                // browser_model, with nightMode set to true. The controller, the icons and the
                // registered theme listener are then updated in that order.
                if ("day".equals(this.themeMode)) {
                    this.prefs.edit().putString("browser_model", "night").commit();
                    this.themeMode = "night";
                    BrowserApplication.nightMode = true;
                } else if ("night".equals(this.themeMode)) {
                    this.prefs.edit().putString("browser_model", "day").commit();
                    this.themeMode = "day";
                    BrowserApplication.nightMode = false;
                }
                this.mainController.applyThemeMode(themeMode);
                refreshThemeState();
                // The shared theme listener is notified only after the controller and this menu
                // have switched, so it sees the new nightMode.
                ServiceRegistry.getInstance().getThemeChangeListener().onAction();

                return;
            case R.id.more_menu_save_ticket:
                openBookmarkHistory(0);
                return;
            case R.id.more_menu_reload:
                // The reload goes through mainController's current tab, but the reader is closed
                // through browserHost. Both must have a current tab here.
                this.mainController.getCurrentTab().reload();
                browserHost.closeReader(false);
                return;
            case R.id.more_menu_reader_mode:
                // Falls back to an empty URL when there is no browser host or no current tab.
                currentUrl = (this.browserHost == null || this.browserHost.getCurrentTab() == null) ? "" : this.browserHost.getCurrentTab().getUrl();
                intent = new Intent();
                intent.setClass(this.mainController.activity, SettingActivity.class);
                intent.putExtra("recentlyurl", currentUrl);
                // The settings screen receives the current URL under "recentlyurl" and reports
                // back to mainController.activity under request code 88.
                this.mainController.activity.startActivityForResult(intent, 88);
                return;
            case R.id.more_menu_edit:
                // The no-notice setting decides whether the main controller or the browser host
                // handles this item.
                if (ConfigPrefs.getSettingNoNotice(this.baseContext)) {
                    this.mainController.showPopupMenu();
                    return;
                } else {
                    this.browserHost.applySavedTheme();
                    return;
                }
            case R.id.more_menu_load:
                // Hides the main controller's fragment only when one is showing. Otherwise the item
                // does nothing.
                if (this.mainController.isReaderShowing()) {
                    this.mainController.hideReaderFragment();
                    return;
                }
                return;
            case R.id.more_menu_download_manager:
                // Both this item and the photo item check storage first. When storage is
                // unavailable, they show the sdcard_unavailable string instead of starting the
                // activity.
                if (DeviceUtils.isStorageAvailable()) {
                    Intent downloadIntent = new Intent();
                    downloadIntent.setClass(this.baseContext, DownloadManagerActivity.class);
                    ActivityStateUtil.startActivity(this.baseContext, downloadIntent);
                    return;
                }
                Toast.makeText(this.baseContext, this.baseContext.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                return;
            case R.id.more_menu_fullscreen:
                // While adblockReady is true, the full screen item does nothing beyond closing the
                // menu.
                if (BrowserApplication.adblockReady) {
                    return;
                }
                // There are three outcomes. On the home page, outside system full screen, only the
                // flag, icon and preference change. On any other page, enableFullScreen also
                // enters system full screen. If full screen or fullScreenEnabled is already on,
                // everything is turned off.
                if (!FullScreenUtils.isFullScreen() && !BrowserApplication.fullScreenEnabled && this.browserHost.getCurrentTab().isHomePage()) {
                    BrowserApplication.fullScreenEnabled = true;
                    if (BrowserApplication.nightMode) {
                        this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_night);
                    } else {
                        this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_day);
                    }
                    Toast.makeText(this.activity, "全屏模式已开启", Toast.LENGTH_SHORT).show();
                    ConfigPrefs.setIsFullscreen(this.activity, true);
                } else if (!FullScreenUtils.isFullScreen() && !BrowserApplication.fullScreenEnabled && !this.browserHost.getCurrentTab().isHomePage()) {
                    enableFullScreen();
                } else {
                    disableFullScreen();
                }
                return;
            case R.id.more_menu_photo:
                // The notice dot and its preference are cleared before the storage check, so they
                // clear even when PhotoActivity cannot be opened.
                hidePhotoNoticeDot();
                if (DeviceUtils.isStorageAvailable()) {
                    Intent photoIntent = new Intent();
                    photoIntent.setClass(this.baseContext, PhotoActivity.class);
                    ActivityStateUtil.startActivity(this.baseContext, photoIntent);
                    return;
                }
                Toast.makeText(this.baseContext, this.baseContext.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                return;
            case R.id.more_menu_screenshot:
                // The bitmap comes from browserHost's current tab, while the shared title and URL
                // come from mainController's current tab.
                Bitmap bitmap = DataMigrationUtils.captureWebView(this.activity, this.browserHost.getCurrentTab().getWebView());
                ShareUtils.shareLink(this.baseContext, this.mainController.getCurrentTab().getTitle(), this.mainController.getCurrentTab().getUrl(), bitmap);
                return;
            case R.id.more_menu_voice_search:
                // Uses the same empty-URL fallback as the settings item, for the same null cases.
                currentUrl = (this.browserHost == null || this.browserHost.getCurrentTab() == null) ? "" : this.browserHost.getCurrentTab().getUrl();
                intent = new Intent(this.baseContext, FeedBackActivity.class);
                intent.putExtra("recentlyurl", currentUrl);
                // The badge is hidden and adsEnabled is cleared before FeedBackActivity starts, so
                // both hold when it opens.
                this.feedbackBadge.setVisibility(View.GONE);
                BrowserApplication.adsEnabled = false;
                ActivityStateUtil.startActivity(this.baseContext, intent);
                return;
            case R.id.more_menu_theme:
                BrowserWebView webView = this.browserHost.getCurrentTab().getWebView();
                if (webView != null) {
                    // Runs a script in the page that calls toApp.uploadAdInfo with two zeros, the
                    // page's user agent and its URL. No result callback is passed. With no
                    // WebView, the item does nothing.
                    webView.evaluateJavascript("toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);", null);
                    return;
                }
                return;

            // The login text and the avatar button share one handler that opens the user centre.
            case R.id.more_menu_login:
            case R.id.more_menu_avatar_button:
                openUserCentre();
                return;

            default:
                return;
        }
    }

    /**
     * A login type of 0 means the login text is shown with the default avatar. Any other type
     * clears the text, then loads the stored icon URL with Glide, or falls back to the default
     * avatar for the current theme when the URL is null or empty.
     */
    public void refreshUserAvatar() {
        if (ConfigPrefs.getUserLoginType(getContext()) != 0) {
            String iconUrl = ConfigPrefs.getUserIcon(getContext());
            this.loginButton.setText("");
            if (iconUrl == null || iconUrl.isEmpty()) {
                if(BrowserApplication.nightMode){
                    this.avatarImage.setImageResource(R.drawable.avatar_default_night);
                }else{
                    this.avatarImage.setImageResource(R.drawable.avatar_default_day);
                }
                this.avatarLoaded = false;
                return;
            }
            Glide.with(this.activity).load(iconUrl).into(this.avatarImage);
            this.avatarLoaded = true;
            return;
        }
        this.loginButton.setText("立即登录");
        if(BrowserApplication.nightMode){
            this.avatarImage.setImageResource(R.drawable.avatar_default_night);
        }else{
            this.avatarImage.setImageResource(R.drawable.avatar_default_day);
        }
        this.avatarLoaded = false;
    }

    public void hidePhotoNoticeDot() {
        // The preference is saved as false first, so the dot stays hidden on later builds as well
        // as now.
        ConfigPrefs.setShowImgNotice(this.baseContext, false);
        photoNoticeDot.setVisibility(View.GONE);
    }

    /**
     * Lookups must finish before initListeners and refreshThemeState, which set images on
     * noCacheIcon, fullScreenIcon and themeIcon. Some lookups use the inherited findViewById and
     * the rest use rootView.findViewById.
     */
    public void initViews() {

        this.userInfoLayout = this.rootView.findViewById(R.id.more_menu_user_info);
        this.backIcon = this.rootView.findViewById(R.id.more_menu_back);
        this.reloadIcon = this.rootView.findViewById(R.id.more_menu_reload_icon);
        this.bookmarkIcon = this.rootView.findViewById(R.id.more_menu_bookmark);
        this.favoriteIcon = this.rootView.findViewById(R.id.more_menu_favorite);
        this.downloadIcon = this.rootView.findViewById(R.id.more_menu_download_icon);
        this.nightIcon = this.rootView.findViewById(R.id.more_menu_night_icon);
        this.toolsLayout = this.rootView.findViewById(R.id.more_menu_tools);
        this.bottomLayout = this.rootView.findViewById(R.id.more_menu_bottom);
        this.uploadAdIcon = this.rootView.findViewById(R.id.more_menu_upload_ad_icon);
        this.fullScreenIcon = this.rootView.findViewById(R.id.more_menu_fullscreen_icon);
        this.noCacheIcon = this.rootView.findViewById(R.id.more_menu_no_cache_icon);
        this.historyIcon = this.rootView.findViewById(R.id.more_menu_history_icon);
        this.loginButton = findViewById(R.id.more_menu_login);
        this.loginButton.setOnClickListener(this);
        this.userNameText = findViewById(R.id.more_menu_user_name);
        this.homeIcon = findViewById(R.id.more_menu_home);
        View lightMode = this.rootView.findViewById(R.id.more_menu_edit);
        lightMode.setOnClickListener(this);
        this.menuItems.add(lightMode);
        View dayNight = this.rootView.findViewById(R.id.more_menu_day_night);
        dayNight.setOnClickListener(this);
        this.menuItems.add(dayNight);
        View bookmarkHistory = this.rootView.findViewById(R.id.more_menu_save_ticket);
        bookmarkHistory.setOnClickListener(this);
        this.menuItems.add(bookmarkHistory);
        this.avatarImage = this.rootView.findViewById(R.id.more_menu_avatar_image);
        this.avatarButton = this.rootView.findViewById(R.id.more_menu_avatar_button);
        this.avatarButton.setOnClickListener(this);
        // The border colour and default avatar are chosen once from nightMode at build time. Only
        // the avatar image changes later, through refreshUserAvatar.
        if(BrowserApplication.nightMode) {
            this.avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            this.avatarImage.setImageResource(R.drawable.avatar_default_night);
        }else{
            this.avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
            this.avatarImage.setImageResource(R.drawable.avatar_default_day);
        }
        this.themeIcon = this.rootView.findViewById(R.id.more_menu_theme);
        this.themeIcon.setOnClickListener(this);
        this.feedbackBadge = this.rootView.findViewById(R.id.more_menu_feedback_badge);
        this.backToWebButton = this.rootView.findViewById(R.id.more_menu_load);
        this.backToWebButton.setOnClickListener(this);
        this.menuItems.add(this.backToWebButton);
        View feedback = this.rootView.findViewById(R.id.more_menu_voice_search);
        feedback.setOnClickListener(this);
        this.menuItems.add(feedback);
        View photo = this.rootView.findViewById(R.id.more_menu_photo);
        photo.setOnClickListener(this);
        this.menuItems.add(photo);
        View downloadManager = this.rootView.findViewById(R.id.more_menu_download_manager);
        downloadManager.setOnClickListener(this);
        this.menuItems.add(downloadManager);
        View settings = this.rootView.findViewById(R.id.more_menu_reader_mode);
        settings.setOnClickListener(this);
        this.menuItems.add(settings);
        View noCache = this.rootView.findViewById(R.id.more_menu_no_cache);
        noCache.setOnClickListener(this);
        this.menuItems.add(noCache);
        View fullScreen = this.rootView.findViewById(R.id.more_menu_fullscreen);
        fullScreen.setOnClickListener(this);
        this.menuItems.add(fullScreen);
        View more = this.rootView.findViewById(R.id.more_menu_more);
        more.setOnClickListener(this);
        this.menuItems.add(more);
        this.shareIcon = this.rootView.findViewById(R.id.more_menu_share);
        this.titleText = this.rootView.findViewById(R.id.more_menu_title);
        this.screenshotButton = this.rootView.findViewById(R.id.more_menu_screenshot);
        this.screenshotButton.setOnClickListener(this);
        this.menuItems.add(this.screenshotButton);

        this.reloadButton = this.rootView.findViewById(R.id.more_menu_reload);
        this.reloadButton.setOnClickListener(this);
        this.menuItems.add(this.reloadButton);

        this.refreshIcon = this.rootView.findViewById(R.id.more_menu_refresh_icon);
        this.summaryText = this.rootView.findViewById(R.id.more_menu_summary);
        this.photoNoticeDot = this.rootView.findViewById(R.id.more_menu_clear_cache);
        // Overwrites the static field, so refreshDownloadNoticeDot targets the dot of the most
        // recently built menu.
        downloadNoticeDot = this.rootView.findViewById(R.id.more_menu_cache_icon);
        initListeners();
        // Called after every icon it touches has been assigned. It also loads prefs and
        // noCacheEnabled for later clicks.
        refreshThemeState();
        // Matches the logged-in branch of refreshUserAvatar. For login type 0, the login text
        // keeps its layout value, and the avatar keeps the default set above.
        if (ConfigPrefs.getUserLoginType(getContext()) != 0) {
            this.loginButton.setText("");
            String iconUrl = ConfigPrefs.getUserIcon(getContext());
            if (iconUrl == null || iconUrl.isEmpty()) {
                if (BrowserApplication.nightMode) {
                    this.avatarImage.setImageResource(R.drawable.avatar_default_night);
                } else {
                    this.avatarImage.setImageResource(R.drawable.avatar_default_day);
                }
                this.avatarLoaded = false;
                return;
            }
            Glide.with(this.activity).load(iconUrl).into(this.avatarImage);
            this.avatarLoaded = true;
        }
    }

    private void initListeners() {

    }

    /**
     * Icon variants follow BrowserApplication.nightMode rather than themeMode. The day/night item
     * keeps the two in step. Example: nightMode true, "noCacheOpen" false and fullScreenEnabled
     * true give nocache_off_night, fullscreen_on_night and theme_night.
     */
    public void refreshThemeState() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.baseContext);
        noCacheEnabled = this.prefs.getBoolean("noCacheOpen", false);
        this.themeMode = this.prefs.getString("browser_model", "day");
        if (BrowserApplication.nightMode) {
            if (noCacheEnabled) {
                this.noCacheIcon.setImageResource(R.drawable.menu_nocache_on_night);
            } else {
                this.noCacheIcon.setImageResource(R.drawable.menu_nocache_off_night);
            }
            if (BrowserApplication.fullScreenEnabled) {
                this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_night);
            } else {
                this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_night);
            }
            this.themeIcon.setImageResource(R.drawable.menu_theme_night);

        } else {
            this.themeIcon.setImageResource(R.drawable.menu_theme_day);
            if (noCacheEnabled) {
                this.noCacheIcon.setImageResource(R.drawable.menu_nocache_on_day);
            } else {
                this.noCacheIcon.setImageResource(R.drawable.menu_nocache_off_day);
            }
            if (BrowserApplication.fullScreenEnabled) {
                this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_day);
            } else {
                this.fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_day);
            }
        }
    }

    /**
     * Created in the constructor as an anonymous Handler subclass, so it holds a reference to this
     * menu. The annotation silences lint's check for non-static Handler classes.
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler;
}
