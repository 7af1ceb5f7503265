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
     * Static, so every instance shares it. refreshThemeState overwrites it from the "noCacheOpen"
     * preference, which defaults to false.
     */
    public static boolean noCacheEnabled;
    private Activity activity;
    private CircleImageView avatarButton;
    private CircleImageView avatarImage;
    private LinearLayout bottomLayout;
    private ImageView bookmarkIcon;
    private BrowserMainController browserPanel;
    private ImageView downloadIcon;
    private ImageView favoriteIcon;
    private ImageView fullScreenIcon;
    private ImageView historyIcon;
    private ImageView homeIcon;
    private LinearLayout toolsLayout;
    private ImageView backIcon;
    private ImageView nightIcon;
    private SharedPreferences prefs;
    private ImageView reloadIcon;
    private TextView loginButton;
    private TextView titleText;
    private TextView summaryText;
    private ImageView refreshIcon;
    private ImageView shareIcon;
    private BrowserHost tabManager;
    private RelativeLayout userInfoLayout;
    private ImageView feedbackBadge;
    private ImageView noCacheIcon;
    private String themeMode;
    private ImageView themeIcon;
    private ImageView uploadAdIcon;
    private TextView userNameText;
    private ImageView clearCacheIcon;
    /**
     * Static and set by whichever instance last ran initViews. refreshCacheIconVisibility
     * dereferences it, so that method needs at least one instance to have been built first.
     */
    private static ImageView cacheIcon;
    private View loadButton;
    private View screenshotButton;
    private View reloadButton;

    private List<View> menuItems = new ArrayList<View>();
    private boolean avatarLoaded;

    public BottomMoreMenuBar(Activity activity, BrowserHost tabManager, BrowserMainController browserPanel) {
        super(activity);
        this.avatarLoaded = false;
        // Result of an ad upload: "2" means failure, anything else is the page to open
        this.uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message code 100 is handled. Other codes are ignored.
                if (msg.what == 100) {
                    String curl = (String) msg.obj;
                    if (!"2".equals(curl)) {
                        Intent intent = new Intent(BottomMoreMenuBar.this.baseContext, UploadAdActivity.class);
                        intent.putExtra("curl", curl);
                        ActivityStateUtil.startActivity(BottomMoreMenuBar.this.baseContext, intent);
                        return;
                    }
                    // A duration of 0 is Toast.LENGTH_SHORT. Elsewhere, 1 is LENGTH_LONG.
                    Toast.makeText(BottomMoreMenuBar.this.baseContext, "上传失败，请稍候再试", 0).show();
                }
            }
        };
        this.activity = activity;
        this.browserPanel = browserPanel;
        this.tabManager = tabManager;
        initViews();
    }

    /**
     * textZoomEnabled is set before the icon is chosen so it matches what refreshThemeState would
     * pick. The full screen state is persisted last.
     */
    private void enableFullScreen() {
        this.browserPanel.onNightModeChanged(false);
        FullScreenUtils.enterFullScreen(this.browserPanel.activity);
        this.browserPanel.onSearchSubmit();
        BrowserApplication.textZoomEnabled = true;
        if (BrowserApplication.nightMode) {
            this.fullScreenIcon.setImageResource(2131165938);
        } else {
            this.fullScreenIcon.setImageResource(2131166544);
        }
        Toast.makeText(this.activity, "全屏模式已开启", 0).show();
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
        // The result comes back to browserPanel.activity under request code 1070, with "from" set
        // to 10.
        this.browserPanel.activity.startActivityForResult(intent, 1070);
    }

    /**
     * Besides leaving full screen, this clears adsEnabled and resets the stored full screen X and
     * Y to -1.
     */
    private void disableFullScreen() {
        if (BrowserApplication.nightMode) {
            this.fullScreenIcon.setImageResource(2131165958);
        } else {
            this.fullScreenIcon.setImageResource(2131166542);
        }
        this.browserPanel.onNightModeChanged(true);
        FullScreenUtils.exitFullScreen(this.browserPanel.activity);
        BrowserApplication.textZoomEnabled = false;
        this.browserPanel.onRefreshAll();
        this.browserPanel.onVoiceSearch();
        BrowserApplication.adsEnabled = false;
        Toast.makeText(this.activity, "全屏模式已关闭", 0).show();
        ConfigPrefs.setIsFullscreen(this.activity, false);
        ConfigPrefs.setFullX(this.activity, -1);
        ConfigPrefs.setFullY(this.activity, -1);
    }

    /**
     * Visibility 0 is VISIBLE and 8 is GONE. The icon shows only while the download notice
     * preference is set.
     */
    public static void refreshCacheIconVisibility() {
        boolean showDownloadNotice = ConfigPrefs.getShowDownloadNotice(BrowserApplication.appContext);
        int i = 0;
        ImageView imageView = cacheIcon;
        if (!showDownloadNotice) {
            i = 8;
        }
        imageView.setVisibility(i);
    }

    @Override
    public void onClick(View v) {
        // The menu closes before the switch, so every item, including unknown ids, dismisses it.
        dismiss();
        String reurl;
        Intent intent;
        switch (v.getId()) {
            case 2131298169:
                // Each branch stores the new flag under "noCacheOpen" before refreshThemeState
                // runs below. That method reloads noCacheEnabled from the same key, so skipping
                // the write would flip the flag straight back.
                if (noCacheEnabled) {
                    this.noCacheIcon.setImageResource(2131165865);
                    noCacheEnabled = false;
                    Toast.makeText(this.baseContext, "无痕浏览已关闭", 1).show();
                    this.prefs.edit().putBoolean("noCacheOpen", noCacheEnabled).commit();
                    BottomBar.noTraceTip.setVisibility(8);
                } else {
                    this.noCacheIcon.setImageResource(2131165866);
                    noCacheEnabled = true;
                    Toast.makeText(this.baseContext, "无痕浏览已开启", 1).show();
                    this.prefs.edit().putBoolean("noCacheOpen", noCacheEnabled).commit();
                    BottomBar.noTraceTip.setVisibility(0);
                }
                refreshThemeState();
                return;
            case 2131298178:
                // Only "day" and "night" are toggled. Any other themeMode leaves prefs and
                // nightMode as they are, but the mode is still reapplied and the theme refreshed.
                if ("day".equals(this.themeMode)) {
                    this.prefs.edit().putString("browser_model", "night").commit();
                    this.themeMode = "night";
                    BrowserApplication.nightMode = true;
                } else if ("night".equals(this.themeMode)) {
                    this.prefs.edit().putString("browser_model", "day").commit();
                    this.themeMode = "day";
                    BrowserApplication.nightMode = false;
                }
                this.browserPanel.onSourceChanged(themeMode);
                refreshThemeState();
                ServiceRegistry.getInstance().getThemeChangeListener().onAction();

                return;
            case 2131298182:
                openBookmarkHistory(0);
                return;
            case 2131298183:
                this.browserPanel.getCurrentTab().reload();
                tabManager.setNightMode(false);
                return;
            case 2131298184:
                // Falls back to an empty URL when there is no tab manager or no current tab.
                reurl = (this.tabManager == null || this.tabManager.getCurrentTab() == null) ? "" : this.tabManager.getCurrentTab().getUrl();
                intent = new Intent();
                intent.setClass(this.browserPanel.activity, SettingActivity.class);
                intent.putExtra("recentlyurl", reurl);
                // The settings result returns under request code 88, together with the current
                // page URL or an empty string.
                this.browserPanel.activity.startActivityForResult(intent, 88);
                return;
            case 2131298173:
                // The no-notice setting decides whether the panel or the tab manager handles this
                // item.
                if (ConfigPrefs.getSettingNoNotice(this.baseContext)) {
                    this.browserPanel.showPopupMenu();
                    return;
                } else {
                    this.tabManager.refreshUi();
                    return;
                }
            case 2131298171:
                // Hides the panel's fragment only when one is showing. Otherwise the item does
                // nothing.
                if (this.browserPanel.isFragmentShowing()) {
                    this.browserPanel.hideFragment();
                    return;
                }
                return;
            case 2131298172:
                if (DeviceUtils.isStorageAvailable()) {
                    Intent downloadIntent = new Intent();
                    downloadIntent.setClass(this.baseContext, DownloadManagerActivity.class);
                    ActivityStateUtil.startActivity(this.baseContext, downloadIntent);
                    return;
                }
                Toast.makeText(this.baseContext, this.baseContext.getString(2131755490), 0).show();
                return;
            case 2131298175:
                // While adblockReady is set, the full screen item does nothing. The menu has
                // already been dismissed by then.
                if (BrowserApplication.adblockReady) {
                    return;
                }
                // There are three outcomes. On the home page, outside system full screen, only the
                // flag, icon and preference change. On any other page, enableFullScreen also
                // enters system full screen. If full screen or textZoomEnabled is already on,
                // everything is turned off.
                if (!FullScreenUtils.isFullScreen() && !BrowserApplication.textZoomEnabled && this.tabManager.getCurrentTab().isHomePage()) {
                    BrowserApplication.textZoomEnabled = true;
                    if (BrowserApplication.nightMode) {
                        this.fullScreenIcon.setImageResource(2131165938);
                    } else {
                        this.fullScreenIcon.setImageResource(2131166544);
                    }
                    Toast.makeText(this.activity, "全屏模式已开启", 0).show();
                    ConfigPrefs.setIsFullscreen(this.activity, true);
                } else if (!FullScreenUtils.isFullScreen() && !BrowserApplication.textZoomEnabled && !this.tabManager.getCurrentTab().isHomePage()) {
                    enableFullScreen();
                } else {
                    disableFullScreen();
                }
                return;
            case 2131298177:
                // The image notice badge is cleared even when the SD card check below fails and
                // the photo screen never opens.
                resetClearCacheIcon();
                if (DeviceUtils.isStorageAvailable()) {
                    Intent photoIntent = new Intent();
                    photoIntent.setClass(this.baseContext, PhotoActivity.class);
                    ActivityStateUtil.startActivity(this.baseContext, photoIntent);
                    return;
                }
                Toast.makeText(this.baseContext, this.baseContext.getString(2131755490), 0).show();
                return;
            case 2131298185:
                // A capture of the current tab's web view is attached to the shared title and URL.
                Bitmap bitmap = DataMigrationUtils.captureWebView(this.activity, this.tabManager.getCurrentTab().getWebView());
                ShareUtils.shareLink(this.baseContext, this.browserPanel.getCurrentTab().getTitle(), this.browserPanel.getCurrentTab().getUrl(), bitmap);
                return;
            case 2131298176:
                reurl = (this.tabManager == null || this.tabManager.getCurrentTab() == null) ? "" : this.tabManager.getCurrentTab().getUrl();
                intent = new Intent(this.baseContext, FeedBackActivity.class);
                intent.putExtra("recentlyurl", reurl);
                // The badge and its global flag are cleared before the feedback screen starts, so
                // the badge stays hidden after returning.
                this.feedbackBadge.setVisibility(8);
                BrowserApplication.adsEnabled = false;
                ActivityStateUtil.startActivity(this.baseContext, intent);
                return;
            case 2131297134:
                BrowserWebView webView = this.tabManager.getCurrentTab().getWebView();
                // With no web view on the current tab, the upload script is skipped and nothing
                // else happens.
                if (webView != null) {
                    webView.evaluateJavascript("toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);", null);
                    return;
                }
                return;

            // The login text and the avatar button both open the user centre with request code
            // 1070.
            case 2131297135:
            case 2131297133:
                openUserCentre();
                return;

            default:
                return;
        }
    }

    /**
     * A login type of 0 counts as logged out and shows the login prompt. avatarLoaded is true only
     * when a non-empty icon URL was handed to Glide. An empty or null URL falls back to the day or
     * night placeholder.
     */
    public void refreshUserAvatar() {
        if (ConfigPrefs.getUserLoginType(getContext()) != 0) {
            String iconUrl = ConfigPrefs.getUserIcon(getContext());
            this.loginButton.setText("");
            if (iconUrl == null || iconUrl.isEmpty()) {
                if(BrowserApplication.nightMode){
                    this.avatarImage.setImageResource(2131166792);
                }else{
                    this.avatarImage.setImageResource(2131166737);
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
            this.avatarImage.setImageResource(2131166792);
        }else{
            this.avatarImage.setImageResource(2131166737);
        }
        this.avatarLoaded = false;
    }

    public void resetClearCacheIcon() {
        ConfigPrefs.setShowImgNotice(this.baseContext, false);
        clearCacheIcon.setVisibility(8);
    }

    public void initViews() {

        this.userInfoLayout = (RelativeLayout) this.rootView.findViewById(2131298242);
        this.backIcon = (ImageView) this.rootView.findViewById(2131297115);
        this.reloadIcon = (ImageView) this.rootView.findViewById(2131297121);
        this.bookmarkIcon = (ImageView) this.rootView.findViewById(2131297122);
        this.favoriteIcon = (ImageView) this.rootView.findViewById(2131297119);
        this.downloadIcon = (ImageView) this.rootView.findViewById(2131297124);
        this.nightIcon = (ImageView) this.rootView.findViewById(2131297125);
        this.toolsLayout = (LinearLayout) this.rootView.findViewById(2131298039);
        this.bottomLayout = (LinearLayout) this.rootView.findViewById(2131296502);
        this.uploadAdIcon = (ImageView) this.rootView.findViewById(2131298179);
        this.fullScreenIcon = (ImageView) this.rootView.findViewById(2131298174);
        this.noCacheIcon = (ImageView) this.rootView.findViewById(2131298170);
        this.historyIcon = (ImageView) this.rootView.findViewById(2131298181);
        this.loginButton = (TextView) findViewById(2131297135);
        this.loginButton.setOnClickListener(this);
        this.userNameText = (TextView) findViewById(2131296503);
        this.homeIcon = (ImageView) findViewById(2131297116);
        View edit = this.rootView.findViewById(2131298173);
        edit.setOnClickListener(this);
        // menuItems collects the clickable entries in layout lookup order. Each entry is also
        // registered with this as its click listener.
        this.menuItems.add(edit);
        View day_night = this.rootView.findViewById(2131298178);
        day_night.setOnClickListener(this);
        this.menuItems.add(day_night);
        View save_ticket = this.rootView.findViewById(2131298182);
        save_ticket.setOnClickListener(this);
        this.menuItems.add(save_ticket);
        this.avatarImage = (CircleImageView) this.rootView.findViewById(2131297132);
        this.avatarButton = (CircleImageView) this.rootView.findViewById(2131297133);
        this.avatarButton.setOnClickListener(this);
        if(BrowserApplication.nightMode) {
            this.avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            this.avatarImage.setImageResource(2131166792);
        }else{
            this.avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
            this.avatarImage.setImageResource(2131166737);
        }
        this.themeIcon = (ImageView) this.rootView.findViewById(2131297134);
        this.themeIcon.setOnClickListener(this);
        this.feedbackBadge = (ImageView) this.rootView.findViewById(2131296631);
        this.loadButton = this.rootView.findViewById(2131298171);
        this.loadButton.setOnClickListener(this);
        this.menuItems.add(this.loadButton);
        View voiceSearch = this.rootView.findViewById(2131298176);
        voiceSearch.setOnClickListener(this);
        this.menuItems.add(voiceSearch);
        View photo = this.rootView.findViewById(2131298177);
        photo.setOnClickListener(this);
        this.menuItems.add(photo);
        View download_manager = this.rootView.findViewById(2131298172);
        download_manager.setOnClickListener(this);
        this.menuItems.add(download_manager);
        View readerMode = this.rootView.findViewById(2131298184);
        readerMode.setOnClickListener(this);
        this.menuItems.add(readerMode);
        View overscroll = this.rootView.findViewById(2131298169);
        overscroll.setOnClickListener(this);
        this.menuItems.add(overscroll);
        View fullScreen = this.rootView.findViewById(2131298175);
        fullScreen.setOnClickListener(this);
        this.menuItems.add(fullScreen);
        View more = this.rootView.findViewById(2131298180);
        more.setOnClickListener(this);
        this.menuItems.add(more);
        this.shareIcon = (ImageView) this.rootView.findViewById(2131297113);
        this.titleText = (TextView) this.rootView.findViewById(2131297127);
        this.screenshotButton = this.rootView.findViewById(2131298185);
        this.screenshotButton.setOnClickListener(this);
        this.menuItems.add(this.screenshotButton);

        this.reloadButton = this.rootView.findViewById(2131298183);
        this.reloadButton.setOnClickListener(this);
        this.menuItems.add(this.reloadButton);

        this.refreshIcon = (ImageView) this.rootView.findViewById(2131297126);
        this.summaryText = (TextView) this.rootView.findViewById(2131296443);
        this.clearCacheIcon = (ImageView) this.rootView.findViewById(2131298012);
        // Writes the shared static field, replacing any icon kept from an earlier instance.
        cacheIcon = (ImageView) this.rootView.findViewById(2131298010);
        initListeners();
        // This must run after the views are looked up, because it sets images on noCacheIcon,
        // fullScreenIcon and themeIcon.
        refreshThemeState();
        // Only the logged-in case is handled here. The logged-out state keeps whatever text and
        // placeholder were set above.
        if (ConfigPrefs.getUserLoginType(getContext()) != 0) {
            this.loginButton.setText("");
            String iconUrl = ConfigPrefs.getUserIcon(getContext());
            if (iconUrl == null || iconUrl.isEmpty()) {
                if (BrowserApplication.nightMode) {
                    this.avatarImage.setImageResource(2131166792);
                } else {
                    this.avatarImage.setImageResource(2131166737);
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

    public void refreshThemeState() {
        // prefs is assigned only here. The constructor reaches this through initViews, so onClick
        // can use this.prefs later.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.baseContext);
        noCacheEnabled = this.prefs.getBoolean("noCacheOpen", false);
        this.themeMode = this.prefs.getString("browser_model", "day");
        // Icons are picked from both the night mode flag and the no-cache and full screen flags,
        // giving four combinations for each icon.
        if (BrowserApplication.nightMode) {
            if (noCacheEnabled) {
                this.noCacheIcon.setImageResource(2131165867);
            } else {
                this.noCacheIcon.setImageResource(2131165868);
            }
            if (BrowserApplication.textZoomEnabled) {
                this.fullScreenIcon.setImageResource(2131165938);
            } else {
                this.fullScreenIcon.setImageResource(2131165958);
            }
            this.themeIcon.setImageResource(2131165359);

        } else {
            this.themeIcon.setImageResource(2131165360);
            if (noCacheEnabled) {
                this.noCacheIcon.setImageResource(2131165866);
            } else {
                this.noCacheIcon.setImageResource(2131165865);
            }
            if (BrowserApplication.textZoomEnabled) {
                this.fullScreenIcon.setImageResource(2131166544);
            } else {
                this.fullScreenIcon.setImageResource(2131166542);
            }
        }
    }

    /**
     * The anonymous Handler keeps a reference to this menu bar. The annotation only silences the
     * lint warning about that.
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler;
}
