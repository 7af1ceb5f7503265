/*
 * Builds a full-screen browser menu dialog whose taps change preferences and global
 * BrowserApplication flags, redraw the matching icons, or start other activities. The constructor
 * inflates the layout, sizes the window and calls initViews, which binds the views, sends every
 * item tap to one ClickHandler and draws every icon from stored state. show() redraws that state
 * on each opening, because other screens can change the same preferences and flags between
 * openings. A one-time guide overlay is driven by NovelTranscodeConfig's guide state: 2 schedules
 * it from show(), the handler then writes 3, and a touch outside writes -1. The static noTraceMode
 * and downloadDot are shared by every instance.
 */
package com.cy.browser.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.cy.browser.PhotoActivity;
import com.cy.browser.SettingActivity;
import com.cy.browser.UserCentreActivity;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.BrowserMainController;
import com.cy.browser.FullScreenUtils;
import com.cy.browser.share.ShareUtils;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.ServiceRegistry;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.noveltranscode.view.MyGuideShadowView;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.CommonDialog;
import com.tormetra.publiccode.view.BaseDialog;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.cy.browser.R;

/**
 * Full-screen menu with two pages, firstPage and secondPage. show() always returns it to the first
 * page.
 */
public class BottomMenuDialog extends BaseDialog {

    /**
     * Mirrors the "noCacheOpen" preference. refreshNoCacheState reloads it from that preference,
     * and the no-trace click writes both, so after either of them the field and the preference
     * agree.
     */
    public static boolean noTraceMode = false;
    /**
     * Static so the static updateDownloadDot can reach it. It holds the view of the most recently
     * built dialog and is null until a dialog has been constructed.
     */
    private static ImageView downloadDot;
    private final String tag = "MyBottomDialog";
    /**
     * Holds the menu rows whose background applyBackground swaps to the theme resource. Views that
     * get a click listener but are not added here, such as the avatars and the find and
     * add-bookmark rows, keep their layout background.
     */
    private final List<View> clickableViews = new ArrayList<>();
    /**
     * Holds the last value given to applyBackground, so show() can apply it again. It stays null
     * until applyBackground is first called, and show() skips that step while it is null.
     */
    private TypedValue themeAttr;
    private View rootView;
    private ImageView imageModeIcon;
    private Context context;
    private BrowserHost browserHost;
    private ImageView bookmarkIcon;
    private TextView headerView;
    private View backToWebRow;
    private ImageView feedbackIcon;
    private ImageView noTraceIcon;
    private ImageView settingsIcon;
    private View refreshRow;
    private ImageView uaIcon;
    private ImageView translateIcon;
    private ImageView redDotIcon;
    private TextView translateText;
    private TextView shareText;
    private CommonDialog imageModeDialog;
    private ImageView translateSwitchIcon;
    private ImageView toolbarIcon;
    private ImageView backToWebIcon;
    private TextView nightModeText;
    private TextView uaLabel;
    private LinearLayout loginLayout;
    private RelativeLayout dismissLayout;
    private LinearLayout historyRow;
    private ImageView dayNightIcon;
    private SharedPreferences prefs;
    private TextView settingsText;
    private TextView lightModeLabel;
    /**
     * Holds "day" or "night", read from the "browser_model" preference with "day" as the default.
     * Any other stored value matches neither branch in refreshThemeIcons or the day/night click,
     * so the icon, label and preference are all left as they are.
     */
    private String browserModel;
    private BrowserMainController mainController;
    private RelativeLayout translateLayout;
    private TextView loginText;
    private ImageView clearTabsIcon;
    private LinearLayout downloadLayout;
    private ImageView lightModeIcon;
    private ImageView cacheIcon;
    private TextView refreshText;
    private ImageView fontModeIcon;
    private ImageView fullScreenIcon;
    private ImageView fullScreenToggle;
    private ImageView userCentreIcon;
    private ImageView downloadIcon;
    private RelativeLayout mainPanel;
    private CircleImageView loginAvatar;
    private CircleImageView avatarImage;
    private LinearLayout secondPage;
    private View guideArrowView;
    private View guideMask;
    private TextView moreText;
    private LinearLayout imageModeRow;
    private RelativeLayout firstPage;
    private TextView guideAnchorText;
    private TextView noImageText;
    private ImageView newFeatureDot;
    private TextView noTraceText;
    private MyGuideShadowView guideView;
    private TextView fullScreenText;
    private TextView downloadText;
    private View outsideView;
    /**
     * Set only by refreshLoginState. It is true only when the login type is non-zero and a
     * non-empty icon URL is stored. applyBackground reads it so it does not cover a Glide-loaded
     * avatar with the placeholder.
     */
    private boolean loggedIn;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Writes guide state 3 so that later show() calls, which schedule the guide only for
            // state 2, do not show it again.
            NovelTranscodeConfig.setGuideState(context, 3);
            guideMask.setVisibility(View.VISIBLE);
            guideView.setAnchorViews(guideAnchorText, historyRow, guideArrowView);
            guideView.setGuideType(2);
            // getLocation reads the anchor's on-screen position. That position is meaningful only
            // once the dialog has been laid out, which the delayed message allows for.
            int[] bookTabLocation = ActivityStateUtil.getLocation(guideAnchorText);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideArrowView.getLayoutParams();
            // Puts the arrow 3.8 dp to the right of the anchor's x position. For example, an
            // anchor at x = 200 px on a screen of density 3 gives about 200 + 11 = 211 px.
            params.leftMargin = bookTabLocation[0] + ActivityStateUtil.dipToPx(context, 3.8f);
            guideArrowView.setLayoutParams(params);
        }
    };


    /**
     * The context must be a BrowserActivity: openBookmarks casts it to one, and several click
     * branches cast it to Activity. Any other context throws ClassCastException on those paths.
     */
    public BottomMenuDialog(Context context, BrowserHost host, BrowserMainController controller) {
        super(context, R.style.dialog);
        this.context = context;
        this.browserHost = host;
        this.mainController = controller;
        // Android requires requestWindowFeature to run before any content is set, so it comes
        // before setContentView. initViews comes last because its findViewById calls need the
        // inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_bottom_tip);
        setupWindow();
        initViews();
    }

    /**
     * Looks up every view, registers the shared ClickHandler, and adds most rows to clickableViews
     * for later background theming. It ends by drawing every icon from the current preferences and
     * flags.
     */
    private void initViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        browserModel = prefs.getString("browser_model", "day");

        rootView = findViewById(R.id.rl_dialog_main);
        ClickHandler clickHandler = new ClickHandler();

        mainPanel = rootView.findViewById(R.id.rl_bottom_main);
        // The guide mask is looked up on the dialog rather than on rootView. dismiss(), a touch
        // outside, and show() with a guide state other than 2 all hide it.
        guideMask = findViewById(R.id.view_bottom_guide_mask);
        guideView =  rootView.findViewById(R.id.view_book_guide);
        guideView.applyHintTextSize(context);
        guideArrowView =  findViewById(R.id.iv_bottom_guide_arrow);

        // dismiss() hides guideMask first, so finishGuideAndOpenBookmarks then finds it GONE and
        // does not write guide state 3. It still opens bookmarks on tab 0.
        guideView.setGuideClickListener(new MyGuideShadowView.GuideClickListener() {
            @Override
            public void onClick() {
                BottomMenuDialog.this.dismiss();
                finishGuideAndOpenBookmarks();
                guideMask.setVisibility(View.GONE);
            }
        });

        outsideView = findViewById(R.id.out_side_view);
        // Returning true consumes every touch event here, including moves and ups, so none of them
        // reach the views below. Each event also writes guide state -1, and show() never schedules
        // the guide for that state.
        outsideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NovelTranscodeConfig.setGuideState(context, -1);
                guideMask.setVisibility(View.GONE);
                return true;
            }
        });

        // This is the same view as rootView, because both use rl_dialog_main. Clickable child rows
        // consume their own touches, so only a press on a non-clickable area reaches this
        // listener. That press dismisses on ACTION_DOWN.
        dismissLayout = rootView.findViewById(R.id.rl_dialog_main);
        dismissLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        userCentreIcon = rootView.findViewById(R.id.iv_menu_usercentre);
        downloadIcon = rootView.findViewById(R.id.iv_menu_dowloadcenter);
        cacheIcon = rootView.findViewById(R.id.iv_menu_cleancache);
        fullScreenIcon = rootView.findViewById(R.id.iv_menu_fullscreen);
        fontModeIcon = rootView.findViewById(R.id.iv_menu_font_mode);
        toolbarIcon = rootView.findViewById(R.id.iv_menu_tool_bar);
        imageModeRow = rootView.findViewById(R.id.ll_menu_image_row);
        firstPage = rootView.findViewById(R.id.rl_bottom_first_page);
        secondPage = rootView.findViewById(R.id.ll_bottom_bookmark);
        imageModeRow = rootView.findViewById(R.id.ll_menu_image_row);
        loginLayout = rootView.findViewById(R.id.ll_menu_user_layout);

        dayNightIcon = rootView.findViewById(R.id.iv_day_night);
        fullScreenToggle = rootView.findViewById(R.id.iv_full_screen_show);
        noTraceIcon = rootView.findViewById(R.id.iv_no_trace);
        imageModeIcon = rootView.findViewById(R.id.iv_wifi_image);
        translateIcon = rootView.findViewById(R.id.iv_net_translate);
        loginText = findViewById(R.id.tv_menu_user_login);

        // This listener and the ones below all share the same ClickHandler instance, which tells
        // the taps apart by view id.
        loginText.setOnClickListener(clickHandler);
        clickableViews.add(loginText);

        headerView = findViewById(R.id.tv_history_dialog_login_tip);
        settingsIcon = findViewById(R.id.iv_menu_setting);
        downloadText = findViewById(R.id.tv_bottom_page_two_txt);
        noTraceText = findViewById(R.id.tv_bottom_page_three_txt);
        guideAnchorText = findViewById(R.id.tv_bottom_guide_anchor);
        fullScreenText = findViewById(R.id.tv_bottom_page_four_txt);
        refreshText = findViewById(R.id.tv_clean_cache);
        shareText = findViewById(R.id.tv_bottom_page_share_txt);
        moreText = findViewById(R.id.tv_bottom_bookmark);
        nightModeText = findViewById(R.id.tv_night);
        noImageText = findViewById(R.id.tv_wifi_image);
        translateText = findViewById(R.id.tv_net_translate);
        uaIcon = findViewById(R.id.iv_menu_use_ua);
        bookmarkIcon = findViewById(R.id.iv_tool_menu_bookmarks);
        settingsText = findViewById(R.id.tv_bottom_page_version_txt);

        View btnLightMode = rootView.findViewById(R.id.ll_tool_menu_light_mode);
        btnLightMode.setOnClickListener(clickHandler);
        clickableViews.add(btnLightMode);

        View btnDayNight = rootView.findViewById(R.id.ll_menu_day);
        btnDayNight.setOnClickListener(clickHandler);
        clickableViews.add(btnDayNight);

        View btnUa = rootView.findViewById(R.id.ll_menu_use_ua);
        btnUa.setOnClickListener(clickHandler);
        clickableViews.add(btnUa);

        historyRow = rootView.findViewById(R.id.ll_bottom_history);
        historyRow.setOnClickListener(clickHandler);
        clickableViews.add(historyRow);

        avatarImage = rootView.findViewById(R.id.menu_img_user_head);
        loginAvatar = rootView.findViewById(R.id.iv_menu_user_head_unlogin);

        // Both avatar views open the user centre. Only one of them is visible at a time, as set by
        // refreshLoginState.
        avatarImage.setOnClickListener(clickHandler);
        loginAvatar.setOnClickListener(clickHandler);

        // Sets the starting border and placeholder from the night flag. refreshLoginState and
        // applyBackground run later and can replace them.
        if (BrowserApplication.nightMode) {
            avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            avatarImage.setImageResource(R.drawable.head_unlogin_ic_night);
        } else {
            avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
            avatarImage.setImageResource(R.drawable.head_unlogin_ic);
        }

        translateSwitchIcon = rootView.findViewById(R.id.iv_menu_auto_translate);
        downloadLayout = rootView.findViewById(R.id.ll_tool_menu_download);
        feedbackIcon = rootView.findViewById(R.id.iv_menu_feedback);

        translateSwitchIcon.setOnClickListener(clickHandler);
        feedbackIcon.setOnClickListener(clickHandler);

        newFeatureDot = rootView.findViewById(R.id.iv_dialog_new_feature);
        backToWebRow = rootView.findViewById(R.id.ll_tool_menu_sync);
        backToWebRow.setOnClickListener(clickHandler);
        clickableViews.add(backToWebRow);

        // clearTabsRow, backToWebLabel, screenshotRow and newVersionDot are declared further down,
        // near dismiss(). Java allows a field to be declared anywhere in the class.
        clearTabsRow = rootView.findViewById(R.id.ll_menu_no_notice);
        clearTabsRow.setOnClickListener(clickHandler);
        clickableViews.add(clearTabsRow);
        // The find and add-bookmark rows get the handler but are not added to clickableViews, so
        // applyBackground never changes their background.
        rootView.findViewById(R.id.ll_menu_find).setOnClickListener(clickHandler);
        rootView.findViewById(R.id.ll_menu_add_bookmark).setOnClickListener(clickHandler);

        View btnFeedback = rootView.findViewById(R.id.ll_menu_feedback);
        btnFeedback.setOnClickListener(clickHandler);
        clickableViews.add(btnFeedback);

        View btnPhoto = rootView.findViewById(R.id.ll_menu_photo);
        btnPhoto.setOnClickListener(clickHandler);
        clickableViews.add(btnPhoto);

        View btnDownload = rootView.findViewById(R.id.ll_menu_download);
        btnDownload.setOnClickListener(clickHandler);
        clickableViews.add(btnDownload);

        View btnSettings = rootView.findViewById(R.id.ll_menu_setting);
        btnSettings.setOnClickListener(clickHandler);
        clickableViews.add(btnSettings);

        View btnNoTrace = rootView.findViewById(R.id.ll_menu_no_trace);
        btnNoTrace.setOnClickListener(clickHandler);
        clickableViews.add(btnNoTrace);

        View btnFullScreen = rootView.findViewById(R.id.ll_menu_fullscreen);
        btnFullScreen.setOnClickListener(clickHandler);
        clickableViews.add(btnFullScreen);

        View btnNoImage = rootView.findViewById(R.id.ll_menu_no_image);
        btnNoImage.setOnClickListener(clickHandler);
        clickableViews.add(btnNoImage);

        View btnRefresh = rootView.findViewById(R.id.ll_menu_refresh);
        btnRefresh.setOnClickListener(clickHandler);
        clickableViews.add(btnRefresh);

        View btnMore = rootView.findViewById(R.id.ll_menu_more);
        btnMore.setOnClickListener(clickHandler);
        clickableViews.add(btnMore);

        lightModeIcon = rootView.findViewById(R.id.iv_menu_user);
        backToWebIcon = rootView.findViewById(R.id.iv_menu_user_change);
        backToWebLabel = rootView.findViewById(R.id.iv_menu_user_name);

        screenshotRow = rootView.findViewById(R.id.ll_menu_share);
        screenshotRow.setOnClickListener(clickHandler);
        clickableViews.add(screenshotRow);

        translateLayout = rootView.findViewById(R.id.rl_menu_translate);
        translateLayout.setOnClickListener(clickHandler);
        clickableViews.add(translateLayout);

        refreshRow = rootView.findViewById(R.id.ll_menu_refresh);
        refreshRow.setOnClickListener(clickHandler);
        clickableViews.add(refreshRow);

        clearTabsIcon = rootView.findViewById(R.id.iv_menu_user_no_login);
        uaLabel = rootView.findViewById(R.id.iv_menu_one_qq);
        lightModeLabel = rootView.findViewById(R.id.iv_menu_tool_search);
        redDotIcon = rootView.findViewById(R.id.iv_bottom_red_dot);
        // Assigning the static field here means updateDownloadDot and refreshVisibility act on
        // this dialog's dot from now on.
        downloadDot = rootView.findViewById(R.id.iv_bottom_no_image_dot);
        newVersionDot = rootView.findViewById(R.id.iv_bottom_dialog_new_share);

        // Every view must be bound before these calls run. refreshThemeIcons also calls
        // refreshVisibility, applyTheme and switchUserAgent(false), so applyTheme runs twice in
        // this sequence.
        refreshThemeIcons();
        refreshNoCacheState();
        applyTheme();
        refreshLoginState();
        updateDownloadDot();
    }

    /**
     * Passes "from" = 10 and starts the activity through mainController.activity with request code
     * 1070, so the result comes back to that activity's onActivityResult.
     */
    private void openUserCentre() {
        Intent intent = new Intent(context, UserCentreActivity.class);
        intent.putExtra("from", 10);
        mainController.activity.startActivityForResult(intent, 1070);
    }

    /**
     * fullScreenEnabled is the flag the full-screen item reads as "on". The icon switches to the
     * exit variant, and isFullscreen is persisted as true.
     */
    private void enableFullScreen() {
        BrowserApplication.fullScreenEnabled = true;
        // Here removeBottomPadding gets false, and disableFullScreen passes true, so the two
        // methods undo each other's padding change.
        mainController.removeBottomPadding(false);
        FullScreenUtils.enterFullScreen(mainController.activity);
        mainController.exitSelectModeHidingBottomBar();
        if (BrowserApplication.nightMode) {
            fullScreenToggle.setImageResource(R.drawable.normal_screen_night);
        } else {
            fullScreenToggle.setImageResource(R.drawable.normal_screen);
        }
        Toast.makeText(context, "全屏模式已开启", Toast.LENGTH_SHORT).show();
        ConfigPrefs.setIsFullscreen(context, true);
    }

    /**
     * Called from initViews, reloadSettings and the day/night click. It redraws the red dots, the
     * day/night item, the image-mode icon, the shared theme colours and the UA icon, but it never
     * reloads a page.
     */
    private void refreshThemeIcons() {
        refreshVisibility();
        // Only "-1" selects the no-image icon. For example, "1", "2" or an unset value (null,
        // since "-1".equals(null) is false) all give the image-shown icon, the same mapping
        // updateImageModeIcon uses.
        boolean showImg = !"-1".equals(AdConfigPrefs.getImageShowType(context));
        if ("night".equals(browserModel)) {
            dayNightIcon.setImageResource(R.drawable.day_mode);
            nightModeText.setText("日间模式");
        } else if ("day".equals(browserModel)) {
            dayNightIcon.setImageResource(R.drawable.night_mode);
            nightModeText.setText("夜间模式");
        }
        if (showImg) {
            if (BrowserApplication.nightMode) {
                imageModeIcon.setImageResource(R.drawable.wifi_image_show_night);
            } else {
                imageModeIcon.setImageResource(R.drawable.wifi_image_show);
            }
        } else {
            if (BrowserApplication.nightMode) {
                imageModeIcon.setImageResource(R.drawable.wifi_no_image_night);
            } else {
                imageModeIcon.setImageResource(R.drawable.wifi_no_image);
            }
        }
        applyTheme();
        // Passing false only sets the UA icon. It shows no toast, changes no user agent and
        // reloads nothing.
        switchUserAgent(false);
    }

    /**
     * Zero decor padding with MATCH_PARENT width and height makes the dialog window cover the
     * whole screen. That is why closing on an outside tap is handled by dismissLayout's touch
     * listener and not by the window.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.mystyle);
    }

    /**
     * Sends the tab index in the "position" extra and starts the activity with request code 0
     * through the host activity.
     */
    private void openBookmarks(int tab) {
        Intent bookmarksIntent = new Intent();
        bookmarksIntent.putExtra("position", tab);
        bookmarksIntent.setClass(context, BookmarkHistoryActivity.class);
        ((BrowserActivity) context).startActivityForResult(bookmarksIntent, 0);
    }

    /**
     * 判断是否设置，小红点状态*
     */
    public static void updateDownloadDot() {
        // Reads the preference through the application context so it can be called statically.
        // downloadDot must already be set by a constructed dialog; before that this line throws
        // NullPointerException.
        if (ConfigPrefs.getShowDownloadNotice(BrowserApplication.appContext)) {
            downloadDot.setVisibility(View.VISIBLE);
        } else {
            downloadDot.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of four icons from two inputs: the night flag, and whether the image show type is
     * exactly "-1".
     */
    private void updateImageModeIcon() {
        boolean hideImg = "-1".equals(AdConfigPrefs.getImageShowType(context));
        if (BrowserApplication.nightMode) {
            if (hideImg) {
                imageModeIcon.setImageResource(R.drawable.wifi_no_image_night);
            } else {
                imageModeIcon.setImageResource(R.drawable.wifi_image_show_night);
            }
        } else {
            if (hideImg) {
                imageModeIcon.setImageResource(R.drawable.wifi_no_image);
            } else {
                imageModeIcon.setImageResource(R.drawable.wifi_image_show);
            }
        }
    }

    private void finishGuideAndOpenBookmarks() {
        // The state is marked 3 only when the guide mask is on screen. A normal tap on the history
        // row, with no guide showing, just opens tab 0.
        if (guideMask.getVisibility() == View.VISIBLE) {
            NovelTranscodeConfig.setGuideState(context, 3);
        }
        openBookmarks(0);
    }

    /**
     * The text colour resource is chosen once from the night flag and applied to all eleven menu
     * labels. The night/day branches swap each icon's background drawable and the login text
     * colour.
     */
    private void applyTheme() {
        int textColor = context.getResources().getColor(BrowserApplication.nightMode ? R.color.d2dot : R.color.d2d);
        if (BrowserApplication.nightMode) {
            mainPanel.setBackgroundResource(R.drawable.menu_bg_night);
            settingsIcon.setBackgroundResource(R.drawable.setting_selector_nighr);
            userCentreIcon.setBackgroundResource(R.drawable.usercentre_night);
            downloadIcon.setBackgroundResource(R.drawable.download_night);
            cacheIcon.setBackgroundResource(R.drawable.cache_night);
            fullScreenIcon.setBackgroundResource(R.drawable.fullscreen_night);
            fontModeIcon.setBackgroundResource(R.drawable.font_mode_night);
            toolbarIcon.setBackgroundResource(R.drawable.toolbar_night);
            feedbackIcon.setBackgroundResource(R.drawable.feedback_night);
            loginText.setTextColor(context.getResources().getColor(R.color.black2));
            loginAvatar.setBackgroundResource(R.drawable.head_unlogin_ic_night);
            bookmarkIcon.setImageResource(R.drawable.bookmark_night);
        } else {
            mainPanel.setBackgroundResource(R.drawable.menu_bg);
            settingsIcon.setBackgroundResource(R.drawable.setting_selector);
            userCentreIcon.setBackgroundResource(R.drawable.usercentre);
            downloadIcon.setBackgroundResource(R.drawable.download);
            cacheIcon.setBackgroundResource(R.drawable.cache);
            fullScreenIcon.setBackgroundResource(R.drawable.fullscreen);
            fontModeIcon.setBackgroundResource(R.drawable.font_mode);
            toolbarIcon.setBackgroundResource(R.drawable.toolbar);
            feedbackIcon.setBackgroundResource(R.drawable.feedback);
            loginText.setTextColor(context.getResources().getColor(R.color.black));
            loginAvatar.setBackgroundResource(R.drawable.head_unlogin_ic);
            bookmarkIcon.setImageResource(R.drawable.bookmark);
        }
        moreText.setTextColor(textColor);
        nightModeText.setTextColor(textColor);
        noImageText.setTextColor(textColor);
        translateText.setTextColor(textColor);
        downloadText.setTextColor(textColor);
        noTraceText.setTextColor(textColor);
        guideAnchorText.setTextColor(textColor);
        fullScreenText.setTextColor(textColor);
        refreshText.setTextColor(textColor);
        shareText.setTextColor(textColor);
        settingsText.setTextColor(textColor);
    }

    /**
     * The switch on R.id values compiles only because R ids are constants in an application
     * module. Every case that ends in break reaches dismiss() at the end. The cases that return
     * early skip it and leave the menu open: storage unavailable for download or photo, full
     * screen while adblockReady is set, and "more".
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ll_menu_no_trace:
                    // Flips the static flag, saves it to "noCacheOpen" and shows or hides the
                    // bottom bar's no-trace tip. refreshNoCacheState then reloads the flag from
                    // the preference and redraws the no-trace icon, replacing the icon set in this
                    // branch.
                    if (noTraceMode) {
                        noTraceIcon.setImageResource(R.drawable.no_trace_selector);
                        noTraceMode = false;
                        Toast.makeText(context, "无痕浏览已关闭", Toast.LENGTH_LONG).show();
                        prefs.edit().putBoolean("noCacheOpen", noTraceMode).commit();
                        BottomBar.noTraceTip.setVisibility(View.GONE);
                    } else {
                        noTraceIcon.setImageResource(R.drawable.no_trace);
                        noTraceMode = true;
                        Toast.makeText(context, "无痕浏览已开启", Toast.LENGTH_LONG).show();
                        prefs.edit().putBoolean("noCacheOpen", noTraceMode).commit();
                        BottomBar.noTraceTip.setVisibility(View.VISIBLE);
                    }
                    refreshNoCacheState();
                    break;
                case R.id.ll_menu_no_image:
                    // "-1" is the value the icons treat as images shown. From "-1", a style-1
                    // CommonDialog offers "1" or "2". From any other value, one tap goes straight
                    // back to "-1"; for example, "2" becomes "-1".
                    if ("-1".equals(AdConfigPrefs.getImageShowType(context))) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(context);
                        builder.setStyle(1);
                        builder.setNightMode(BrowserApplication.nightMode);
                        builder.setOnButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tv_bottom_image_4g:
                                        AdConfigPrefs.setImageShowType(context, "1");
                                        Toast.makeText(context, "已开启智能无图，仅在WiFi下显示图片", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.tv_bottom_image_no:
                                        AdConfigPrefs.setImageShowType(context, "2");
                                        Toast.makeText(context, "已开启无图模式", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.tv_no_image_canle:
                                        imageModeDialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                                imageModeDialog.dismiss();
                            }
                        });
                        // The dialog is kept in a field so the inner listener can dismiss it. A
                        // new one is created on each tap.
                        imageModeDialog = builder.create();
                        imageModeDialog.show();
                    } else {
                        Toast.makeText(context, "已关闭无图模式", Toast.LENGTH_SHORT).show();
                        AdConfigPrefs.setImageShowType(context, "-1");
                    }
                    updateImageModeIcon();
                    break;
                case R.id.rl_menu_translate:
                    // Flips the stored translate flag. Only a change from off to on injects
                    // ActivityStateUtil.JS_URL into the current WebView and shows a toast after
                    // 2000 ms. Turning it off only saves the flag. Any exception, such as one from
                    // a null current tab, is caught and printed.
                    boolean translateOpen = ConfigPrefs.getOpenTranslateType(context);
                    ConfigPrefs.setOpenTranslateType(context, !translateOpen);
                    if (!translateOpen) {
                        try {
                            if (browserHost.getCurrentTab().getWebView() != null) {
                                browserHost.getCurrentTab().getWebView().evaluateJavascript(ActivityStateUtil.JS_URL, null);
                                DataMigrationUtils.showToastDelayed((Activity) context, "正在翻译页面...", 2000L);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.menu_img_user_head:
                case R.id.iv_menu_user_head_unlogin:
                    openUserCentre();
                    break;
                case R.id.iv_menu_auto_translate:
                    // Runs a script that calls the page-side object toApp with the page's user
                    // agent and URL. It does nothing if the tab has no WebView.
                    BrowserWebView webView = browserHost.getCurrentTab().getWebView();
                    if (webView != null) {
                        webView.evaluateJavascript("toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);", null);
                    }
                    break;
                case R.id.tv_menu_user_login:
                    openUserCentre();
                    break;
                case R.id.ll_tool_menu_sync:
                    // Only hides the fragment if one is showing. Clickability is set in
                    // refreshFragmentItems.
                    if (mainController.isReaderShowing()) {
                        mainController.hideReaderFragment();
                    }
                    break;
                case R.id.ll_menu_download:
                    // Clears the download notice before the storage check, so the flag is cleared
                    // even when the early return skips dismiss(). The dot itself is redrawn on the
                    // next show().
                    ConfigPrefs.setShowDownloadNotice(context, false);
                    if (!com.cy.browser.utils.DeviceUtils.isStorageAvailable()) {
                        Toast.makeText(context, context.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent downloadIntent = new Intent();
                    downloadIntent.setClass(context, DownloadManagerActivity.class);
                    ActivityStateUtil.startActivity(context, downloadIntent);
                    break;
                case R.id.ll_tool_menu_light_mode:
                    // When the no-notice setting is on, this shows the controller's popup menu
                    // instead of applying the saved theme.
                    if (ConfigPrefs.getSettingNoNotice(context)) {
                        mainController.showPopupMenu();
                        break;
                    }
                    browserHost.applySavedTheme();
                    break;
                case R.id.ll_menu_fullscreen:
                    // While adblockReady is set, the tap does nothing and the menu stays open.
                    // updateFullScreenIcon shows the disabled-style icon in that state.
                    if (BrowserApplication.adblockReady) {
                        return;
                    }
                    // There are three outcomes. On the home page, with full screen off, only the
                    // flag, the icon and the preference are set, and enterFullScreen is not
                    // called. On any other page, enableFullScreen runs. If full screen is already
                    // on or the flag is set, disableFullScreen runs. For example, a first tap on a
                    // web page enables it and a second tap, with the flag now true, disables it.
                    if (!FullScreenUtils.isFullScreen() && !BrowserApplication.fullScreenEnabled && browserHost.getCurrentTab().isHomePage()) {
                        BrowserApplication.fullScreenEnabled = true;
                        if (BrowserApplication.nightMode) {
                            fullScreenToggle.setImageResource(R.drawable.full_screen_selector_night);
                        } else {
                            fullScreenToggle.setImageResource(R.drawable.full_screen_selector);
                        }
                        Toast.makeText(context, "全屏模式已开启", Toast.LENGTH_SHORT).show();
                        ConfigPrefs.setIsFullscreen(context, true);
                        break;
                    } else if (!FullScreenUtils.isFullScreen() && !BrowserApplication.fullScreenEnabled && !browserHost.getCurrentTab().isHomePage()) {
                        enableFullScreen();
                    } else {
                        disableFullScreen();
                    }
                    break;
                case R.id.ll_menu_feedback:
                    // Falls back to an empty string when there is no host or current tab, so the
                    // extra is always present.
                    String recentlyurl = "";
                    if (browserHost != null && browserHost.getCurrentTab() != null) {
                        recentlyurl = browserHost.getCurrentTab().getUrl();
                    }
                    Intent feedbackIntent = new Intent(context, FeedBackActivity.class);
                    feedbackIntent.putExtra("recentlyurl", recentlyurl);
                    // Clearing adsEnabled matters because refreshVisibility decides the
                    // new-feature dot from that flag, so the dot stays hidden on later shows.
                    newFeatureDot.setVisibility(View.GONE);
                    BrowserApplication.adsEnabled = false;
                    ActivityStateUtil.startActivity(context, feedbackIntent);
                    break;
                case R.id.ll_menu_photo:
                    // Persists the image notice as off before the storage check, so the red dot
                    // stays cleared even if the tap returns early.
                    hideRedDot();
                    if (!com.cy.browser.utils.DeviceUtils.isStorageAvailable()) {
                        Toast.makeText(context, context.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, PhotoActivity.class);
                    ActivityStateUtil.startActivity(context, intent);
                    break;
                case R.id.ll_menu_day:
                    // The global night flag is set before the refreshes, so every redraw picks the
                    // matching night or day resource. The order is: save the preference, tell the
                    // controller, redraw the icons, then notify the registered theme listener.
                    if ("day".equals(browserModel)) {
                        prefs.edit().putString("browser_model", "night").commit();
                        browserModel = "night";
                        BrowserApplication.nightMode = true;
                    } else if ("night".equals(browserModel)) {
                        prefs.edit().putString("browser_model", "day").commit();
                        browserModel = "day";
                        BrowserApplication.nightMode = false;
                    }
                    mainController.applyThemeMode(browserModel);
                    refreshThemeIcons();
                    refreshNoCacheState();
                    ServiceRegistry.getInstance().getThemeChangeListener().onAction();
                    break;
                case R.id.ll_bottom_history:
                    finishGuideAndOpenBookmarks();
                    break;
                case R.id.ll_menu_refresh:
                    // The page is reloaded through mainController's tab, but the reader is closed
                    // through browserHost.
                    mainController.getCurrentTab().reload();
                    browserHost.closeReader(false);
                    break;
                case R.id.ll_menu_setting:
                    String url = "";
                    if (browserHost != null && browserHost.getCurrentTab() != null) {
                        url = browserHost.getCurrentTab().getUrl();
                    }
                    Intent settingIntent = new Intent();
                    // Started with request code 88. The current URL goes in "recentlyurl" and is
                    // empty when no tab exists.
                    settingIntent.setClass(mainController.activity, SettingActivity.class);
                    settingIntent.putExtra("recentlyurl", url);
                    mainController.activity.startActivityForResult(settingIntent, 88);
                    break;
                case R.id.ll_menu_share:
                    // Captures the current WebView as a bitmap, which needs the context to be an
                    // Activity, and shares it with the tab's title and URL.
                    Bitmap bitmap = DataMigrationUtils.captureWebView((Activity) context, browserHost.getCurrentTab().getWebView());
                    ShareUtils.shareLink(context, mainController.getCurrentTab().getTitle(), mainController.getCurrentTab().getUrl(), bitmap);
                    break;
                case R.id.ll_menu_more:
                    //切换到菜单第二页，不关闭弹窗
                    if (mainController.getCurrentTab().isHomePage()) {
                        clearTabsRow.setVisibility(View.INVISIBLE);
                    } else {
                        clearTabsRow.setVisibility(View.VISIBLE);
                    }
                    secondPage.setVisibility(View.VISIBLE);
                    firstPage.setVisibility(View.INVISIBLE);
                    return;
                case R.id.ll_menu_use_ua:
                    // Status 1 becomes 2. Any other value, for example 2 or 0, becomes 1.
                    // switchUserAgent(true) then applies the new agent and reloads.
                    ConfigPrefs.setUaStatus(context, ConfigPrefs.getUaStatus(context) == 1 ? 2 : 1);
                    switchUserAgent(true);
                    break;
                case R.id.ll_menu_no_notice:
                    browserHost.clearTabs();
                    break;
                case R.id.ll_menu_find:
                    mainController.showFindBar(mainController);
                    break;
                case R.id.ll_menu_add_bookmark:
                    // openAddFavorite adds the current page as a favourite (AddFavoriteActivity)
                    mainController.openAddFavorite();
                    break;
                default:
                    break;
            }
            // Reached by every case that ends in break, including the default case for ids the
            // switch does not handle.
            dismiss();
        }

    }

    /**
     * Undoes enableFullScreen. It also clears autoFullScreen, hides the page progress, and stores
     * -1 for both the full X and Y values along with isFullscreen = false.
     */
    private void disableFullScreen() {
        if (BrowserApplication.nightMode) {
            fullScreenToggle.setImageResource(R.drawable.full_screen_night);
        } else {
            fullScreenToggle.setImageResource(R.drawable.full_screen);
        }
        mainController.removeBottomPadding(true);
        FullScreenUtils.exitFullScreen(mainController.activity);
        BrowserApplication.fullScreenEnabled = false;
        mainController.exitSelectModeShowingBottomBar();
        mainController.hidePageProgress();
        BrowserApplication.autoFullScreen = false;
        Toast.makeText(context, "全屏模式已关闭", Toast.LENGTH_SHORT).show();
        ConfigPrefs.setIsFullscreen(context, false);
        ConfigPrefs.setFullX(context, -1);
        ConfigPrefs.setFullY(context, -1);
    }

    /**
     * Status 1 selects the mobile branch; any other value selects the desktop branch. With reload
     * false, only the icon changes. With reload true, it also shows a toast, applies the agent to
     * a non-home tab, reloads and logs an event. The whole body is wrapped so that exceptions,
     * including URLEncoder's checked one, are only printed.
     */
    private void switchUserAgent(boolean reload) {
        try {
            int uaStatus = ConfigPrefs.getUaStatus(context);
            if (uaStatus == 1) {
                uaIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.ua_selector_night : R.drawable.ua_selector);
                if (reload) {
                    Toast.makeText(context, "UA已切换为手机版", Toast.LENGTH_LONG).show();
                    if (!mainController.getCurrentTab().isHomePage()) {
                        mainController.getCurrentTab().webView.getSettings().setUserAgentString(ActivityStateUtil.getMobileUserAgent(context));
                        mainController.getCurrentTab().reload();
                    }
                    DataMigrationUtils.logEvent("click_phone_ua");
                }
            } else {
                uaIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.ua_change_ic_night : R.drawable.ua_change_ic);
                if (reload) {
                    Toast.makeText(context, "UA已切换为电脑版", Toast.LENGTH_LONG).show();
                    if (!mainController.getCurrentTab().isHomePage()) {
                        mainController.getCurrentTab().webView.getSettings().setUserAgentString(ActivityStateUtil.getDesktopUserAgent(context));
                        String url = mainController.getCurrentTab().webView.getUrl();
                        // A URL under the /wap/ path of the host in the pattern is rewritten to
                        // /disk/, and the list query is added unless the URL already ends with
                        // "&vmode=list". For example, ".../wap/" becomes
                        // ".../disk/all?path=%2F&vmode=list". The page then navigates there
                        // instead of reloading.
                        if (Pattern.compile("https://pan.baidu.com/wap/", Pattern.CASE_INSENSITIVE).matcher(url).find()) {
                            url = url.replaceAll("(?i)https://pan.baidu.com/wap/", "https://pan.baidu.com/disk/");
                            if (!url.toLowerCase().endsWith("&vmode=list")) {
                                url += "all?path=%2F&vmode=list";
                            }
                            // JSONObject.quote wraps the URL in double quotes and escapes it, so
                            // it can be placed in the script as a JavaScript string literal.
                            // location.replace navigates without adding a history entry.
                            mainController.getCurrentTab().webView.evaluateJavascript("location.replace(" + JSONObject.quote(url) + ")", null);
                        } else {
                            mainController.getCurrentTab().reload();
                        }
                        // The tab's URL is reported only when it is non-empty and starts with
                        // "http", which also covers "https". It is URL-encoded as UTF-8 so it can
                        // be passed as a single query parameter.
                        String pcUrl = mainController.getCurrentTab().getUrl();
                        if (!TextUtils.isEmpty(pcUrl) && pcUrl.startsWith("http")) {
                            //PC请求统计
                            String reportUrl = URLEncoder.encode(pcUrl, "UTF-8");
                            StatsReporter.report(context, "https://service.example/service/addurlchangepclog?url=" + reportUrl);
                        }
                    }
                    // Logs a different event depending on whether an animation is attached to the
                    // UA icon.
                    if (uaIcon.getAnimation() != null) {
                        DataMigrationUtils.logEvent("click_pc_ua_animation");
                    } else {
                        DataMigrationUtils.logEvent("click_pc_ua");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every close path comes through here: ClickHandler, the root touch and the guide click. So
     * the guide mask is always hidden once the dialog goes away.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (guideMask.getVisibility() != View.GONE) {
            guideMask.setVisibility(View.GONE);
        }
    }

    private TextView backToWebLabel;

    private ImageView newVersionDot;
    private View clearTabsRow;
    private View screenshotRow;


    /**
     * Only calls super. The layout is set in the constructor, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws, on each opening, all state that other screens may have changed: the UA icon, login,
     * theme and reader items, the no-trace icon, the download dot, the themed background and the
     * new-version dot. It then resets to the first page. Exceptions, such as
     * WindowManager.BadTokenException from super.show() when the activity is gone, are caught and
     * printed.
     */
    @Override
    public void show() {
        try {
            super.show();
            switchUserAgent(false);
            refreshLoginState();
            reloadSettings();
            updateDownloadDot();
            if (themeAttr != null) {
                applyBackground(themeAttr);
            }
            boolean hasNewVersion = DataMigrationUtils.hasNewVersion(context);
            newVersionDot.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
            secondPage.setVisibility(View.INVISIBLE);
            firstPage.setVisibility(View.VISIBLE);
            // Guide state 2 posts the delayed message, whose handler moves the state to 3. Any
            // other state keeps the mask hidden.
            if (NovelTranscodeConfig.getGuideState(getContext()) == 2) {
                handler.sendEmptyMessageDelayed(0, 500);
            } else {
                guideMask.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While adblockReady is set, the icon shows the not-available look whatever the full-screen
     * flag says. Otherwise it shows the exit icon when fullScreenEnabled is on and the enter icon
     * when it is off, each in a night or day variant.
     */
    public void updateFullScreenIcon() {
        if (BrowserApplication.adblockReady) {
            if (BrowserApplication.nightMode) {
                fullScreenToggle.setImageResource(R.drawable.full_screen_night);
            } else {
                fullScreenToggle.setImageResource(R.drawable.full_screen_disable);
            }
        } else {
            if (BrowserApplication.nightMode) {
                if (BrowserApplication.fullScreenEnabled) {
                    fullScreenToggle.setImageResource(R.drawable.normal_screen_night);
                } else {
                    fullScreenToggle.setImageResource(R.drawable.full_screen_night);
                }
            } else {
                if (BrowserApplication.fullScreenEnabled) {
                    fullScreenToggle.setImageResource(R.drawable.normal_screen);
                } else {
                    fullScreenToggle.setImageResource(R.drawable.full_screen);
                }
            }
        }
    }

    /**
     * Login type 0 means logged out: the placeholder avatar is shown with the login prompt text. A
     * non-zero type with no icon URL clears the text and puts a placeholder into avatarImage, but
     * leaves both views' visibility as it was. A non-zero type with a URL shows avatarImage and
     * loads the URL into it.
     */
    public void refreshLoginState() {

        boolean isLogin = (ConfigPrefs.getUserLoginType(getContext()) != 0);
        if (!isLogin) {
            avatarImage.setVisibility(View.GONE);
            loginAvatar.setVisibility(View.VISIBLE);
            loginText.setText("立即登录");
            if (BrowserApplication.nightMode) {
                avatarImage.setImageResource(R.drawable.head_unlogin_ic_night);
            } else {
                avatarImage.setImageResource(R.drawable.head_unlogin_ic);
            }
            loggedIn = false;
        } else {
            String iconUrl = ConfigPrefs.getUserIcon(getContext());
            loginText.setText("");
            if (iconUrl == null || iconUrl.isEmpty()) {
                if (BrowserApplication.nightMode) {
                    avatarImage.setImageResource(R.drawable.head_unlogin_ic_night);
                } else {
                    avatarImage.setImageResource(R.drawable.head_unlogin_ic);
                }
                loggedIn = false;
            } else {
                avatarImage.setVisibility(View.VISIBLE);
                loginAvatar.setVisibility(View.GONE);
                // Glide.with(context) ties the image request to the lifecycle of the context,
                // which is the host Activity here.
                Glide.with(context).load(iconUrl).into(avatarImage);
                loggedIn = true;
            }
        }
    }


    /**
     * Saves the notice as off as well as hiding the dot, so refreshVisibility, which reads that
     * preference, keeps the dot hidden on later shows.
     */
    public void hideRedDot() {
        ConfigPrefs.setShowImgNotice(context, false);
        redDotIcon.setVisibility(View.GONE);
    }

    /**
     * Reloads "browser_model" from the default preferences before redrawing, so a theme change
     * saved elsewhere is picked up when the menu next opens.
     */
    public void reloadSettings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        browserModel = prefs.getString("browser_model", "day");
        refreshThemeIcons();
        refreshFragmentItems();
        refreshNoCacheState();
    }

    /**
     * Always reloads noTraceMode from prefs. The full-screen icon here follows fullScreenEnabled
     * only.
     */
    public void refreshNoCacheState() {
        // Replaces the field with the default SharedPreferences each call and then reads
        // "noCacheOpen", defaulting to false when the key is absent.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        noTraceMode = prefs.getBoolean("noCacheOpen", false);
        if (BrowserApplication.nightMode) {
            if (noTraceMode) {
                noTraceIcon.setImageResource(R.drawable.no_trace_night);
            } else {
                noTraceIcon.setImageResource(R.drawable.no_trace_night_selector);
            }
            if (BrowserApplication.fullScreenEnabled) {
                fullScreenToggle.setImageResource(R.drawable.normal_screen_night);
            } else {
                fullScreenToggle.setImageResource(R.drawable.full_screen_night);
            }
            translateSwitchIcon.setImageResource(R.drawable.drawer_translate_night);
            // The translate icon shows the open or closed look from the stored translate flag, in
            // the night or day variant.
            translateIcon.setImageResource(ConfigPrefs.getOpenTranslateType(context) ? R.drawable.net_translate_open_night : R.drawable.net_translate_close_night);
        } else {
            translateSwitchIcon.setImageResource(R.drawable.translate_swich);
            if (noTraceMode) {
                noTraceIcon.setImageResource(R.drawable.no_trace);
            } else {
                noTraceIcon.setImageResource(R.drawable.no_trace_selector);
            }
            if (BrowserApplication.fullScreenEnabled) {
                fullScreenToggle.setImageResource(R.drawable.normal_screen);
            } else {
                fullScreenToggle.setImageResource(R.drawable.full_screen);
            }
            translateIcon.setImageResource(ConfigPrefs.getOpenTranslateType(context) ? R.drawable.net_translate_open : R.drawable.net_translate_close);
        }
    }

    /**
     * Synchronized on the dialog instance. The null checks let it run before the dots are bound,
     * but the final updateDownloadDot call sets downloadDot again without a null check.
     */
    public synchronized void refreshVisibility() {
        if (context == null) {
            return;
        }
        //小红点
        if (redDotIcon != null) {
            redDotIcon.setVisibility(ConfigPrefs.getShowImgNotice(context) ? View.VISIBLE : View.GONE);
        }
        //下载红点
        if (downloadDot != null) {
            downloadDot.setVisibility(ConfigPrefs.getShowDownloadNotice(context) ? View.VISIBLE : View.GONE);
        }
        if (newFeatureDot != null) {
            // The new-feature dot follows the global adsEnabled flag, which the feedback click
            // sets to false.
            newFeatureDot.setVisibility(BrowserApplication.adsEnabled ? View.VISIBLE : View.GONE);
        }
        updateDownloadDot();
    }

    /**
     * typedValue.resourceId must name a drawable or colour resource, because it is passed to
     * setBackgroundResource for every row in clickableViews. After the rows, this sets the header
     * colour, the placeholder avatar (unless logged in) and the border, then reapplies the theme
     * and the full-screen icon.
     */
    public void applyBackground(TypedValue typedValue) {
        themeAttr = typedValue;
        for (View button : clickableViews) {
            button.setBackgroundResource(typedValue.resourceId);
        }
        if (BrowserApplication.nightMode) {
            headerView.setBackgroundColor(Color.parseColor("#333333"));
            if (!loggedIn) {
                avatarImage.setImageResource(R.drawable.head_unlogin_ic_night);
            }
            avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            translateSwitchIcon.setImageResource(R.drawable.drawer_translate_night);
        } else {
            headerView.setBackgroundColor(Color.parseColor("#F5F5F5"));
            if (!loggedIn) {
                avatarImage.setImageResource(R.drawable.head_unlogin_ic);
            }
            avatarImage.setBorderColor(Color.WHITE);
            translateSwitchIcon.setImageResource(R.drawable.translate_swich);
        }
        applyTheme();
        updateFullScreenIcon();
    }

    /**
     * Does nothing without a controller. The back-to-web and clear-tabs rows are clickable only while
     * a fragment is showing.
     */
    public void refreshFragmentItems() {
        // show() reaches this through reloadSettings, so with a null controller the
        // reader-dependent items keep their earlier look.
        if (mainController == null) {
            return;
        }
        clearTabsIcon.setImageResource(R.drawable.user_logout_ic);
        backToWebLabel.setTextColor(context.getResources().getColor(R.color.tab_sub_title_normal));
        // setOnClickListener in initViews made both rows clickable. The setClickable(false) calls
        // here turn that off. Any later setOnClickListener call would make them clickable again
        // until this method runs. The translate switch icon is shown only while the reader is
        // showing.
        if (!mainController.isReaderShowing()) {
            if (BrowserApplication.nightMode) {
                lightModeIcon.setImageResource(R.drawable.user_icon);
                backToWebIcon.setImageResource(R.drawable.custom_selector_ic_night);
                uaLabel.setTextColor(Color.parseColor("#353c41"));
                lightModeLabel.setTextColor(Color.parseColor("#353c41"));
            } else {
                lightModeIcon.setImageResource(R.drawable.user_icon);
                backToWebIcon.setImageResource(R.drawable.custom_selector_ic);
                uaLabel.setTextColor(context.getResources().getColor(R.color.tab_bar_bg_on));
                lightModeLabel.setTextColor(context.getResources().getColor(R.color.tab_bar_bg_on));
            }
            backToWebRow.setClickable(false);
            clearTabsRow.setClickable(false);
            translateSwitchIcon.setVisibility(View.GONE);
        } else {
            backToWebRow.setClickable(true);
            clearTabsRow.setClickable(true);
            lightModeIcon.setImageResource(R.drawable.user_center_ic);
            uaLabel.setTextColor(context.getResources().getColor(R.color.tab_sub_title_normal));
            backToWebIcon.setImageResource(R.drawable.user_rt_logo);
            lightModeLabel.setTextColor(context.getResources().getColor(R.color.tab_sub_title_normal));
            translateSwitchIcon.setVisibility(View.VISIBLE);
        }
    }

}
