/*
 * Drives the browser's main screen: the constructor inflates the main layout into the activity's
 * content frame, looks up its containers, builds the title bar, bottom bar and menus, and adds the
 * reader fragment that holds each tab's view flipper. The host then calls the MainController
 * methods here to switch tabs, report progress and titles, show errors, run page find and text
 * selection, and enter or leave fullscreen video. currentTab, set only by switchToTab, is the tab
 * most methods act on. Static flags on BrowserApplication such as fullScreenEnabled, adsEnabled,
 * findBarOpen and copyRowAllowed tie these methods to code elsewhere. The bottom bar is shown and
 * hidden by animating its bottom margin, a global layout listener watches the soft keyboard, and
 * while a video is fullscreen two gesture detectors turn vertical drags into brightness and volume
 * changes.
 */
package com.cy.browser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.jzvd.Jzvd;

import com.cy.browser.BrowserApplication;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.FullScreenUtils;
import com.cy.browser.R;
import com.cy.browser.entity.TitleEnum;
import com.cy.browser.home.NovelReaderFragment;
import com.cy.browser.share.BrowserMessenger;
import com.cy.browser.utils.AnimUtils;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserState;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.ScrollUtils;
import com.cy.browser.utils.ThemeManager;
import com.cy.browser.view.BottomBar;
import com.cy.browser.view.BottomMenuDialog;
import com.cy.browser.view.BottomMoreMenuBar;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.view.InputQuickView;
import com.cy.browser.view.MyNestedScrollParent;
import com.cy.browser.view.PageProgressView;
import com.cy.browser.view.PointEvaluator;
import com.cy.browser.view.PointF;
import com.cy.browser.view.TitleBar;
import com.cy.browser.view.TopCopyView;
import com.cy.browser.view.dialog.AdBlockdBottom;
import com.cy.browser.view.dialog.BottomDialog;
import com.cy.browser.webViewVideo.VideoUrlResolver;
import com.cy.browser.webViewVideo.db.VideoDbHelper;
import com.ld.error.view.ErrorView;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.search.FindRequest;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AppPrefs;
import com.tormetra.publiccode.util.ViewHelper;
import com.tormetra.publiccode.widget.WebFindView;

/**
 * 主界面控制器基类
 * 负责统筹管理浏览器的核心界面组件，包括：
 * - 页面内容区域的显示与切换；
 * - 顶部标题栏、底部导航栏的显示与隐藏；
 * - 标签页的切换；
 * - 视频全屏播放相关逻辑（亮度、音量手势）；
 * - 页内查找、广告屏蔽面板的界面联动；
 * - 弹窗、提示浮层、引导界面的展示与交互；
 * */
public abstract class BrowserMainController implements MainController {
    /**
     * Window brightness captured when a custom video view is shown; hideCustomView writes it back.
     */
    private float savedBrightness;
    /** Activity上下文对象 */
    public  Activity activity;
    /** 服务主机 */
    BrowserHost browserHost;
    /** 标签页管理器 */
    TabManager tabManager;
    /** 输入法管理器 */
    private InputMethodManager inputMethodManager;
    /** 软键盘对应的输入视图 */
    private View inputView;
    /** 主题管理器 */
    public  ThemeManager themeManager;
    
    /**
     * The fullscreen view a page handed to onShowCustomView. It is non-null while that view is
     * showing, which isCustomViewShowing reports and which makes a second request get dismissed.
     */
    private View customView;
    /**
     * Callback of the shown custom view; hideCustomView calls it to end the page's fullscreen
     * state.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    
    /**
     * The activity's android.R.id.content frame. The main layout is inflated into it, and every
     * other view is looked up from it.
     */
    private FrameLayout contentFrame;
    /** 主容器布局 */
    RelativeLayout mainLayout;
    /** 顶部区域容器 */
    protected RelativeLayout topBarContainer;
    
    RelativeLayout contentLayout;
    
    /**
     * Holds the page area. The dim overlay is added here, and the title and bottom bars receive it
     * as their page frame.
     */
    protected FrameLayout pageFrame;
    
    /**
     * Reports page changes and show/hide slides through the callbacks set in the constructor;
     * ScrollUtils moves the top bar and the bottom offset through it.
     */
    private MyNestedScrollParent nestedScrollParent;
    private ImageView flyImage;
    private FrameLayout overlayFrame;
    private ImageView tipImage;
    
    /**
     * Built afresh by startFlyAnimation on each playFlyAnimation call.
     */
    private ValueAnimator flyAnimator;
    private PointF startPoint;
    
    private RelativeLayout dialogPanel;
    private RelativeLayout volumePanel;
    private RelativeLayout brightnessPanel;
    private NovelReaderFragment readerFragment;
    private RelativeLayout guideLayout;
    
    private PageProgressView pageProgress;
    protected RelativeLayout quickCopyContainer;
    private GestureDetector brightnessDetector;
    private GestureDetector volumeDetector;
    protected FrameLayout extraContainer;
    protected FrameLayout bottomContainer;
    private FrameLayout fullscreenTouchLayer;
    private FrameLayout fullscreenTouchPanel;
    private FrameLayout videoContainer;
    private LinearLayout videoControls;
    private ProgressBar volumeBar;
    private ProgressBar brightnessBar;
    protected FrameLayout hostFrame;
    private ErrorView errorView;
    private View loadingView;
    private View dimView;
    protected TitleBar titleBar;
    protected BottomBar bottomBar;
    private final BottomMoreMenuBar moreMenuBar;
    private final BottomMenuDialog popupMenu;
    private EditText searchEditText;
    protected FrameLayout dialogHolder;
    private BottomDialog bottomDialog;
    protected FrameLayout adBlockHolder;
    protected FrameLayout findBarHolder;
    private com.tormetra.publiccode.widget.WebFindView webFindView;
    private BrowserWebView findWebView;
    BrowserMessenger messenger;
    private VideoUrlResolver videoUrlResolver = null;

    /**
     * The tab the screen is showing. It is null until switchToTab first runs, so the methods that
     * read it without a check need a tab to have been switched in.
     */
    Tab currentTab;
    /**
     * Page whose default handler resolveBrowserPackage looks up to decide whether the promotion
     * dialog is shown.
     */
    private String aboutUrl = "http://browser.example/hwz/about/" + AppConfig.aboutPageId + ".html";
    public ImageView orientationButton;
    public ImageView secondaryButton;
    /**
     * Visible window height from the last time adjustBottomForKeyboard moved the bottom bar; zero
     * means no baseline has been recorded yet.
     */
    private int lastVisibleHeight;
    /**
     * Last keyboard height seen by the global layout listener; the quick views are added or
     * removed only when this value changes.
     */
    private int keyboardHeight = 0;
    /**
     * Music volume at the start of the current drag, or -1 between drags; resetGestureState puts
     * it back to -1 on finger up.
     */
    private int savedVolume = -1;
    /**
     * Brightness at the start of the current drag, or -1 between drags, handled the same way as
     * savedVolume.
     */
    private float brightnessLevel = -1f;

    /**
     * 构造函数，初始化界面控制器实例
     *
     * @param activity  宿主 Activity
     * @param browserHost 服务主机实例
     */
    public BrowserMainController(Activity activity, BrowserHost browserHost) {
        this.activity = activity;
        this.browserHost = browserHost;
        tabManager = browserHost.getTabManager();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        themeManager = new ThemeManager(this.activity);
        
        // The layout must be inflated into the content frame before any of the lookups below,
        // since every findViewById searches that frame.
        contentFrame = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater.from(activity).inflate(R.layout.activity_main, contentFrame);
        
        mainLayout = contentFrame.findViewById(R.id.main_layout);
        topBarContainer = contentFrame.findViewById(R.id.top_layout);
        contentLayout = contentFrame.findViewById(R.id.content_layout);
        pageFrame = contentFrame.findViewById(R.id.page_frame);
        
        nestedScrollParent = contentFrame.findViewById(R.id.nested_scroll_layout);
        // Position 0 is the browser page. Any other position tells the tab that it moved to
        // another page and left the current one. The overridable onPageChange hook then runs in
        // both cases.
        nestedScrollParent.setOnChangePageCallback(new MyNestedScrollParent.OnChangePageCallback() {
            @Override
            public void onChangePage(int position) {
                if (position == 0) {
                    browserHost.getCurrentTab().onBrowserPageSelected();
                } else {
                    browserHost.getCurrentTab().onOtherPageSelected();
                    browserHost.getCurrentTab().onPageLeft();
                }
                
                onPageChange();
            }
        });
        nestedScrollParent.setOnShowHideAnimationCallback(showStatus -> onSlideChanged(showStatus));
        flyImage = contentFrame.findViewById(R.id.fly_ic);
        overlayFrame = contentFrame.findViewById(R.id.guide_view);
        tipImage = contentFrame.findViewById(R.id.tip_view);
        dialogPanel = contentFrame.findViewById(R.id.ad_review);
        volumePanel = contentFrame.findViewById(R.id.volume_layout);
        brightnessPanel = contentFrame.findViewById(R.id.brightness_layout);
        guideLayout = contentFrame.findViewById(R.id.guide_read_layout);
        guideLayout.setOnClickListener(v -> onGuideClicked(v));
        // The fragmentManager field is declared further down but assigned here; the cast requires
        // the host activity to be a FragmentActivity.
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        readerFragment = NovelReaderFragment.newInstance(browserHost);
        // commit is asynchronous, so readerFragment's views do not exist yet when the constructor
        // returns.
        fragmentManager.beginTransaction().add(R.id.disly_flipper_layout, readerFragment).commit();
        
        pageProgress = contentFrame.findViewById(R.id.page_progress_view);
        // Progress starts at 100, the same value the title bar gets below.
        pageProgress.setProgress(100);
        quickCopyContainer = contentFrame.findViewById(R.id.quick_copy_top_layout);
        // 查找工具栏
        findContainer = contentFrame.findViewById(R.id.relative_findbar_layout);
        findContainer.setOnClickListener(v->onFindCloseClicked(v));
        // Each detector feeds one of the inner listeners. onShowCustomView attaches them to the
        // two fullscreen touch layers, brightness on one and volume on the other.
        brightnessDetector = new GestureDetector(activity, new BrightnessGestureListener(activity));
        volumeDetector = new GestureDetector(activity, new VolumeGestureListener(activity));
        extraContainer = contentFrame.findViewById(R.id.extra_container);
        bottomContainer = contentFrame.findViewById(R.id.bottom_container);
        fullscreenTouchLayer = contentFrame.findViewById(R.id.full_screen_touch_layout);
        fullscreenTouchPanel = contentFrame.findViewById(R.id.content_frame);
        videoContainer = contentFrame.findViewById(R.id.video_container);
        videoControls = contentFrame.findViewById(R.id.video_full_controls);
        volumeBar = contentFrame.findViewById(R.id.volume_progress_bar);
        brightnessBar = contentFrame.findViewById(R.id.brightness_progress_bar);
        // Both bars show percentages: the brightness listener sends screenBrightness times 100,
        // and the volume listener sends the new volume as a share of the maximum.
        brightnessBar.setMax(100);
        volumeBar.setMax(100);
        hostFrame = contentFrame.findViewById(R.id.container_frame);
        errorView = contentFrame.findViewById(R.id.error_view);
        loadingView = contentFrame.findViewById(R.id.loading_layout);
        // A plain TextView used as a semi-transparent dark overlay that fills the page frame. It
        // starts GONE, and addDimView puts it into pageFrame.
        dimView = new TextView(activity);
        int highlightColor = Color.parseColor("#64000000");
        dimView.setBackgroundColor(highlightColor);
        dimView.setLayoutParams(fullLayoutParams());
        dimView.setVisibility(View.GONE);
        
        // Both bars receive this controller and the page frame; the title bar progress is set to
        // 100 to match the page progress view.
        titleBar = new TitleBar(activity, browserHost, this, pageFrame);
        titleBar.setProgress(100);
        bottomBar = new BottomBar(activity, browserHost, this, pageFrame);
        moreMenuBar = new BottomMoreMenuBar(activity, browserHost, this);
        popupMenu = new BottomMenuDialog(activity, browserHost, this);
        addDimView();
        dialogHolder = contentFrame.findViewById(R.id.ll_dialog);
        bottomDialog = new BottomDialog(activity);
        // maybePromo has to run after dialogHolder and bottomDialog are assigned, because
        // showPromoDialog adds the dialog to that holder.
        maybePromo();
        adBlockHolder = contentFrame.findViewById(R.id.adview_layout);
        findBarHolder = contentFrame.findViewById(R.id.findbar_layout);
        // The title bar goes into mainLayout here; switchToTab later brings it to the front above
        // the page.
        addToRoot(titleBar);
        messenger = BrowserMessenger.getInstance();
        // From here on, the keyboard listener runs on every global layout of the content frame,
        // adding or removing the quick views and moving the bottom bar.
        registerKeyboardListener(contentFrame);
        // Refresh reloads the current tab, so it needs switchToTab to have set currentTab.
        errorView.setErrorListener(new ErrorView.ErrorListener() {
            @Override
            public void refresh() {
                getCurrentTab().reload();
            }
        });
        orientationButton = contentFrame.findViewById(R.id.switch_orientation);
        secondaryButton = contentFrame.findViewById(R.id.switch_secondary);
        orientationButton.setOnClickListener(v -> onOrientationClick(v));
        // The resolver gets the shared video database and the application context;
        // onOrientationClick uses it to map the current URL to the one it loads.
        SQLiteDatabase db = VideoDbHelper.getInstance().getDatabase();
        videoUrlResolver = new VideoUrlResolver(db, BrowserApplication.getInstance());
    }
    private void addDimView() {
        pageFrame.addView(dimView);
    }
    @Override
    public void updateReaderPageState(int state) {
        // The volume key state is passed straight to the reader fragment.
        readerFragment.onVolumeKey(state);
    }
    private void onGuideClicked(View view) {
        hideReadGuide();
    }
    /**
     * Null when no tab has been switched in yet.
     */
    protected WebView getWebView() {
        if (currentTab != null) {
            return currentTab.getWebView();
        }
       return null;
    }
    private FragmentManager fragmentManager;
    /**
     * Adds the tab's view flipper to the reader fragment, and detachTabView undoes it. A null tab
     * is ignored.
     */
    private void showTabView(Tab tab) {
        if(tab == null) {
            return;
        }
        ViewFlipper flipper = tab.getViewFlipper();
        readerFragment.addFlipper(flipper);
    }
    protected RelativeLayout findContainer;
    /**
     * Returns early when the bar is already visible or while NovelTranscodeConfig.enabled is set,
     * so the bar stays hidden in transcode mode.
     */
    private void showBottomBar() {
        if(bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if(NovelTranscodeConfig.enabled) {
            return;
        }
        // 下方工具栏底部间距从负值还原到0，产生向上平移
        ValueAnimator animator = ValueAnimator.ofInt(DataMigrationUtils.dpToPx(48), 0);
        // The margin runs from -48dp to 0 in 10 ms. The bar is made visible when the animation
        // starts, so it moves up from below its slot.
        animator.setDuration(10);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
                params.bottomMargin = -value;
                bottomBar.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
    /**
     * Empty hook that runs after every page change from the scroll parent; subclasses can override
     * it.
     */
    public void onPageChange() {
    }
    /**
     * Asks the package manager which activity handles aboutUrl as a default browsable view. It
     * returns that activity's package name, or an empty string if nothing resolves or the lookup
     * throws.
     */
    private String resolveBrowserPackage() {
        String result = "";
        try {
            PackageManager pm = activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(aboutUrl));
            ResolveInfo resolveInfo = pm.resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                result = resolveInfo.activityInfo.packageName;
            } else {
                result = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Height of the window's visible frame, which shrinks while the soft keyboard covers part of
     * the window.
     */
    private int visibleHeight(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
    /**
     * Takes the current tab from the tab manager rather than from currentTab, and returns null
     * when there is no tab or the tab has no web view.
     */
    private BrowserWebView currentWebView() {
        Tab tab = tabManager.getCurrentTab();
        if(tab == null) {
            return null;
        }
        BrowserWebView webView = tab.getWebView();
        if(webView == null) {
            return null;
        }
        return webView;
    }
    /**
     * Status 0 slides the bars back in and any other value slides them out, each over 300 ms, and
     * the tab records the state. The orientation button fades along with the bars only when both
     * the bottom bar and the app preference allow it. Skipped in transcode mode.
     */
    private void onSlideChanged(int status) {
        if(NovelTranscodeConfig.enabled) {
            return;
        }
        if(status == 0) {
            currentTab.setBarsHidden(false);
            ScrollUtils.showTopBar(nestedScrollParent, mainLayout, 300);
        } else {
            currentTab.setBarsHidden(true);
            ScrollUtils.hideTopBar(nestedScrollParent, mainLayout, 300, browserHost.getCurrentTab(), false);
        }
        if(bottomBar != null && bottomBar.orientationEnabled) {
            if(AppPrefs.isOrientationButtonEnabled(activity)) {
                AnimUtils.animateFade(orientationButton, status == 0);
            }
        }
    }
    @Override
    public void hideErrorViewUnlessFailed(int orientation) {
        // The views are cleared only when the current tab has a page state and that state's load
        // did not fail.
        if(getCurrentTab().getPageState() != null) {
            if(!getCurrentTab().getPageState().loadFailed) {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }
    private void addToRoot(View view) {
        mainLayout.addView(view);
    }
    @Override
    public void onResume() {
        // The bottom bar is refreshed even when no tab is current; the tab is resumed only if one
        // is set.
        bottomBar.refresh();
        if (currentTab != null) {
            currentTab.onResume();
        }
    }
    private void maybePromo() {
        // The promotion dialog is considered only when AppConfig allows promotions.
        if (!AppConfig.isPromoDisabled()) {
            showPromoDialog();
        }
    }
    /**
     * Wrap-content params pinned to the bottom, used for the promo dialog, the ad block panel and
     * the find bar.
     */
    private FrameLayout.LayoutParams bottomLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }
    private void onFindCloseClicked(View view) {
        // Nothing happens without a web view. Otherwise select mode ends, the bottom offset goes
        // back to 48 and the bottom bar slides out.
        BrowserWebView webView = currentWebView();
        if(webView == null) {
            return;
        }
        webView.exitSelectMode();
        removeBottomPadding(false);
        hideBottomBar();
        // With the find bar open and visible, it is hidden. If no search input was ever bound, the
        // method returns here, leaving the system bars, the find container and adsEnabled
        // unchanged.
        if(BrowserApplication.findBarOpen && findBarHolder.getVisibility() == View.VISIBLE) {
            findBarHolder.setVisibility(View.GONE);
            if(searchEditText == null) {
                return;
            }
            hideKeyboardFrom(searchEditText);
        }
        // The system bars follow FullScreenUtils' state: they are shown when it reports fullscreen
        // and hidden otherwise.
        if(FullScreenUtils.isFullScreen()) {
            FullScreenUtils.showSystemBars(activity);
        } else {
            FullScreenUtils.hideSystemBars(activity);
        }
        findContainer.setVisibility(View.GONE);
        BrowserApplication.adsEnabled = false;
    }
    public boolean isReaderShowing() {
        // True only while the reader fragment is added and not hidden, as Fragment.isVisible
        // reports it.
        return readerFragment.isVisible();
    }
    @Override
    public void showTabProgress(Tab tab) {
        // The progress of a background tab is read but never shown.
        int progress = tab.getProgress();
        if(tab.isInForeground()) {
            if(!tab.isHomePage()) {
                titleBar.setProgress(progress);
            }
            // The page progress view is used only when fullScreenEnabled is set, adsEnabled is not,
            // and the screen is immersive; otherwise it is hidden. Home pages never update the
            // title bar progress.
            if (BrowserApplication.fullScreenEnabled &&
            !BrowserApplication.adsEnabled &&
            FullScreenUtils.isImmersive()) {
                pageProgress.setProgress(progress);
            } else {
                pageProgress.setVisibility(View.GONE);
            }
        }
    }
    public void addExtraView(View view) {
        extraContainer.addView(view);
    }
    @Override
    public void hideTopBar() {
        if(NovelTranscodeConfig.enabled) {
            return;
        }
        ScrollUtils.hideTopBar(nestedScrollParent, mainLayout, 0, browserHost.getCurrentTab(), false);
    }
    /**
     * Needs an open find session and a bound search input. Action 1 searches backward and 2
     * forward; 3 clears the highlights; 4 closes the find bar and drops its views.
     */
    @Override
    public void onFindAction(int action) {
        // Without an open find session (findWebView null) or a bound search input, every action is
        // ignored.
        if(findWebView != null) {
            if(searchEditText == null) {
                return;
            }
            switch(action) {
            case 1:
                findWebView.findNext(false);
                // Stepping through matches also hides the keyboard.
                hideKeyboardFrom(webFindView.editText);
                break;
                
            case 2:
                findWebView.findNext(true);
                hideKeyboardFrom(webFindView.editText);
                break;
                
            case 3:
                findWebView.clearMatches();
                break;
                
            case 4:
                if(bottomBar == null || findBarHolder == null) {
                    return;
                }
                // Closing clears the highlights, brings the bottom bar back and hides the holder
                // before the find view is dropped, so the next showFindBar builds a new one.
                findWebView.clearMatches();
                showBottomBar();
                findBarHolder.setVisibility(View.GONE);
                hideKeyboardFrom(webFindView.editText);

                if(webFindView != null) {
                    findBarHolder.removeView(webFindView);
                    webFindView = null;
                    findWebView = null;
                }
                // findBarOpen marks the find bar as open; onFindCloseClicked and
                // enterSelectMode read it.
                BrowserApplication.findBarOpen = false;
                break;
            }
        }
    }
    @Override
    public void refreshUserAvatar() {
        moreMenuBar.refreshUserAvatar();
    }
    @Override
    public void showUrlInput() {
        titleBar.setState(TitleEnum.INPUTURL, 1);
    }

    @Override
    public void removeNovelInfo(int itemId) {
        if (readerFragment != null) {
            readerFragment.removeNovelInfo(itemId);
        }
    }
    @Override
    public void showErrorPage(String message, int errorCode) {
        // The error view gets the error code, and the loading view is hidden first so the two
        // never show together.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.showError(activity, errorCode);
    }
    public BottomMenuDialog getPopupMenu() {
        return popupMenu;
    }
    public Tab getCurrentTab() {
        return currentTab;
    }
    @Override
    public void hideFindContainer() {
        if(findContainer.getVisibility() == View.VISIBLE) {
            findContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public void resetTitleProgress() {
        if(titleBar != null) {
            titleBar.resetProgress();
        }
    }
    private InputQuickView inputQuickView;
    private TopCopyView topCopyView;
    /**
     * With true, the window drops FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and, on Lollipop and
     * later, draws the system bar backgrounds instead of a translucent status bar; false does the
     * opposite. onShowCustomView passes false and hideCustomView passes true.
     */
    public void setFullscreenFlags(boolean fullscreen) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (fullscreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // Clears only the fullscreen bit and keeps every other window flag.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(params);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    @Override
    public void findAll(String text) {
        // Nothing happens without an open find session; WebView.findAllAsync runs the search in
        // the background.
        if(findWebView != null) {
            findWebView.findAllAsync(text);
        }
    }
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // While a player is current (Jzvd.CURRENT_JZVD), the page's fullscreen request is refused
        // at once through its own callback.
        if(Jzvd.CURRENT_JZVD != null) {
            callback.onCustomViewHidden();
        } else {
            // Only one custom view is kept. A second request is dismissed through its own
            // callback, and the first view stays in videoContainer, shown as it was.
            if(customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The screen is forced to landscape, and both video containers stay hidden while the
            // view is added and the touch listeners are set, then they are shown together.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoContainer.setVisibility(View.GONE);
            videoControls.setVisibility(View.GONE);
            // The brightness is saved before any gesture can change it, so hideCustomView can
            // restore it when the video leaves fullscreen.
            savedBrightness = activity.getWindow().getAttributes().screenBrightness;
            videoContainer.addView(view);
            customView = view;
            
            // The first layer turns drags into brightness changes and the second into volume
            // changes. Each listener returns true to consume every touch, and on finger up it
            // clears the drag baselines and hides the panels.
            fullscreenTouchLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    brightnessDetector.onTouchEvent(event);
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        resetGestureState();
                    }
                    return true;
                }
            });
            
            fullscreenTouchPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    volumeDetector.onTouchEvent(event);
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        resetGestureState();
                    }
                    return true;
                }
            });
            // Kept for hideCustomView, which calls it to tell the page the fullscreen view is
            // gone.
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
            videoControls.setVisibility(View.VISIBLE);
            // 显示提示
            if(!ConfigPrefs.getVideoGuide(activity)) {
                // The guide appears only once: the preference is set before it is shown, and a
                // delayed message asks for it to be hidden after 5 seconds.
                ConfigPrefs.setVideoGuide(activity, true);
                guideLayout.setVisibility(View.VISIBLE);
                messenger.postEmptyDelayed(R.integer.msg_hide_video_guide, 5000L);
            }
            // False sets the fullscreen window flags, as described on setFullscreenFlags.
            setFullscreenFlags(false);
        }
    }
    @Override
    public void hideCustomView() {
        try {
            // Orientation goes back to user control, the containers hide, the page is told through
            // its callback, the view is removed, and the saved brightness and the window flags are
            // restored. Every step is inside one try, so an exception prints and the steps after
            // it are skipped.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            videoContainer.setVisibility(View.GONE);
            videoControls.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            videoContainer.setVisibility(View.GONE);
            if (customView != null) {
                videoContainer.removeView(customView);
                customView = null;
            }
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.screenBrightness = savedBrightness;
            activity.getWindow().setAttributes(attrs);
            setFullscreenFlags(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty here; subclasses can override it.
     */
    public void searchHistory(String text) {
    }
    @Override
    public void showTabLimitToast() {
        Toast.makeText(activity, activity.getString(R.string.floatingbutton_close_tip), Toast.LENGTH_SHORT).show();
    }
    public void playFlyAnimation() {
        // The animator must be built first, since startFlyAnimation creates flyAnimator; then the
        // icon is shown and the flight starts.
        startFlyAnimation();
        flyImage.setVisibility(View.VISIBLE);
        flyAnimator.start();
    }
    private void startFlyAnimation() {
        int[] coordinates = new int[2];
        // The icon moves for 600 ms from start to end, guided by a control point halfway between
        // them in x and 100dp above the start. For a start of (200, 800) and an end of (600,
        // 1900), the control point's x is 400 and its y is 800 minus 100dp in pixels.
        flyImage.getLocationInWindow(coordinates);
        // The start is the last touch point in the web view, 20dp higher. The end is the x from
        // bottomBar.getTabsButtonLeft() at 48dp above the screen bottom.
        startPoint = new PointF((int) BrowserWebView.touchX, (int) BrowserWebView.touchY - DataMigrationUtils.dpToPx(20));
        PointF endPoint = new PointF(bottomBar.getTabsButtonLeft(),
                ActivityStateUtil.getScreenHeight(activity) - DataMigrationUtils.dpToPx(48));
        int cx = (startPoint.x + endPoint.x) / 2;
        int cy = startPoint.y - DataMigrationUtils.dpToPx(100);
        PointF controlPoint = new PointF(cx,cy );
        flyAnimator = ValueAnimator.ofObject(new PointEvaluator(controlPoint),
                startPoint,
                endPoint);
        flyAnimator.setDuration(600);
        flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                flyImage.setX(pointF.x);
                flyImage.setY(pointF.y);
            }
        });
        flyAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the icon hides, the bottom bar's tab count is refreshed, and the bar
                // is told the flight is over.
                flyImage.setVisibility(View.GONE);
                updateTabCount();
                bottomBar.onFlyAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }
    @Override
    public void showSearchEngineName(String name) {
        // Writes the engine name straight into the title bar's URL field.
        titleBar.urlEdit.setText(name);
    }
    private void detachTabView(Tab tab) {
        // The reverse of showTabView; the tab must not be null here.
        ViewFlipper flipper = tab.getViewFlipper();
        readerFragment.removeFlipper(flipper);
    }
    @Override
    public void updateTitleForTab(Tab tab, int position) {
        // Background tabs are ignored, and only the title bar is refreshed.
        if(!tab.isInForeground()) {
            return;
        }
        titleBar.updateForTabState(tab);
    }
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only in novel transcode mode, where the current tab's transcode view is laid out
        // again; a missing tab or view ends in a printed exception.
        if(NovelTranscodeConfig.enabled) {
            try {
                tabManager.getCurrentTab().getTranscodeView().relayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void registerKeyboardListener(View view) {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
            // On each layout pass, the keyboard height is the display height minus the bottom of
            // the visible frame. When it changes, a positive height adds the quick views and zero
            // or less removes them. For a 2000 px display with the visible bottom at 1200, the
            // height is 800 and showQuickCopy runs. adjustBottomForKeyboard runs on every pass.
            @Override
            public void onGlobalLayout() {
                WindowManager windowManager = activity.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int screenHeight = display.getHeight();
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                int keyboardHeight = screenHeight - rect.bottom;
                // The local keyboardHeight shadows the field, so the field is read and written
                // through BrowserMainController.this.
                if(keyboardHeight != BrowserMainController.this.keyboardHeight) {
                    BrowserMainController.this.keyboardHeight = keyboardHeight;
                    if(keyboardHeight > 0) {
                        showQuickCopy();
                    } else {
                        releaseQuickView();
                    }
                }
                adjustBottomForKeyboard(view);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
    private void onBottomMarginAnimated(ValueAnimator animation) {
        // Update listener used by hideBottomBar; the bar's bottom margin becomes minus the
        // animated value.
        int value = (Integer) animation.getAnimatedValue();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
        params.bottomMargin = -value;
        bottomBar.setLayoutParams(params);
    }
    public void showKeyboardFor(View view) {
        // A non-null view replaces the remembered input view, and null reuses the previous one.
        // Nothing happens if no view was ever given. The keyboard is shown on the UI thread.
        if(view != null) {
            inputView = view;
        }
        if(inputView == null) {
            return;
        }
        if(inputMethodManager != null) {
            activity.runOnUiThread(()->showKeyboard());
        }
    }
    @Override
    public void hideKeyboardFrom(View view) {
        // The view is remembered as in showKeyboardFor, with inputQuickView as the fallback when
        // none was ever given. The keyboard is hidden only while the quick input row exists and is
        // visible.
        if(view != null) {
            inputView = view;
        }
        if(inputView == null) {
            inputView = inputQuickView;
        }
        if(inputQuickView != null && inputQuickView.getVisibility() == View.VISIBLE && inputMethodManager != null) {
            activity.runOnUiThread(()->hideKeyboard());
        }
    }
    @Override
    public void updateBarsForTabState(Tab tab) {
        // Background tabs are ignored; both bars are refreshed, with the bottom bar told the load
        // is not finished.
        if(!tab.isInForeground()) {
            return;
        }
        titleBar.updateForTabState(tab);
        bottomBar.updateTabState(tab, false);
    }
    private void resetGestureState() {
        // Putting both baselines back to -1 makes the next drag read the current brightness and
        // volume again.
        savedVolume = -1;
        brightnessLevel = -1;
        volumePanel.setVisibility(View.GONE);
        brightnessPanel.setVisibility(View.GONE);
    }
    private void showKeyboard() {
        try {
            // SHOW_IMPLICIT asks for the keyboard without forcing it; errors such as a null input
            // view are printed.
            inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void hideKeyboard() {
        try {
            // Uses the remembered input view's window token, so a null view ends in a printed
            // exception.
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void adjustBottomForKeyboard(View view) {
        // Does nothing while fullScreenEnabled is set, and the first call only records the visible
        // height. After that, a change counts only when the keyboard height or the change itself
        // is at least a quarter of the root height. For a 2000 px root and a visible height of
        // 1200, the threshold is 500 and the keyboard height is 800, so the bar moves 48dp below
        // the edge; back at 2000, the margin returns to 0.
        if(BrowserApplication.fullScreenEnabled) {
            return;
        }
        int visibleHeight = visibleHeight(view);
        if(lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
            return;
        }
        if(visibleHeight != lastVisibleHeight) {
            int screenHeight = view.getRootView().getHeight();
            int keyboardHeight = screenHeight - visibleHeight;
            int threshold = screenHeight / 4;

            if(keyboardHeight >= threshold ||
                    Math.abs(visibleHeight - lastVisibleHeight) >= threshold) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
                if(keyboardHeight >= threshold) {
                    params.bottomMargin = -DataMigrationUtils.dpToPx(48);
                } else {
                    params.bottomMargin = DataMigrationUtils.dpToPx(0);
                }
                bottomBar.setLayoutParams(params);
                // The baseline is updated only after the bar moves, so smaller changes keep
                // comparing against the older height.
                lastVisibleHeight = visibleHeight;
            }
        }
    }
    private FrameLayout.LayoutParams fullLayoutParams() {
        // Fills the parent; used for the dim overlay.
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }
    @Override
    public void showProgressBars() {
        // The title bar progress always shows; the page progress view shows only in fullscreen
        // mode without ads.
        titleBar.showProgress();
        if(BrowserApplication.fullScreenEnabled 
        && !BrowserApplication.adsEnabled) {
            pageProgress.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void hidePromoDialog() {
        dialogHolder.setVisibility(View.GONE);
    }
    public void setContentTopMargin(int margin) {
        // The cast requires pageFrame's params to be LinearLayout params, and the layout is set
        // again only when the margin actually differs.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageFrame.getLayoutParams();
        if(params.topMargin != margin) {
            params.topMargin = margin;
            pageFrame.setLayoutParams(params);
        }
    }
    private void onOrientationClick(View view) {
        try {
            // Ignored while the orientation is locked or the button is off in the preferences.
            // Otherwise the screen goes to portrait, and the current tab loads the URL the
            // resolver maps its address to, flagged as a video redirect. Exceptions are printed.
            if(BrowserState.orientationLocked || !AppPrefs.isOrientationButtonEnabled(activity)) {
                return;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            String url = videoUrlResolver.resolve(browserHost.getCurrentTab().getUrl());
            browserHost.getCurrentTab().videoRedirect = true;
            browserHost.getCurrentTab().loadUrl(url, null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void bindSearchInput(EditText searchInput) {
        // Null is ignored. onFindAction and onFindCloseClicked check the bound input before
        // acting. The keyboard is requested 100 ms later on the calling thread's looper.
        if(searchInput == null) {
            return;
        }
        searchEditText = searchInput;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }
    @Override
    public void updateBarsForTab(Tab tab, boolean finished) {
        // Background tabs are ignored; finished is passed on to the bottom bar.
        if(!tab.isInForeground()) {
            return;
        }
        titleBar.updateForTab(tab);
        bottomBar.updateTabState(tab, finished);
    }
    /**
     * The old tab's flipper is detached only when a different tab takes over. Then updateBarsForTabState and
     * showTabProgress refresh the title bar, bottom bar and progress for the new tab.
     */
    @Override
    public void switchToTab(Tab tab) {
        if(tab == null) {
            return;
        }
        if(tab != currentTab && currentTab != null) {
            detachTabView(currentTab);
        }
        currentTab = tab;
        showTabView(tab);
        titleBar.bringToFront();
        updateBarsForTabState(tab);
        showTabProgress(tab);
        // Records in a static flag whether the shown tab is the home page, for code that reads
        // BrowserApplication.homePageShown.
        BrowserApplication.homePageShown = tab.isHomePage();
    }
    @Override
    public void hideErrorAndLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }
    boolean isCustomViewShowing() {
        // True from the moment onShowCustomView takes a view until hideCustomView removes it.
        return customView != null;
    }
    @Override
    public void onTitleChanged(String title) {
        // Empty titles are ignored, and a title containing the news domain is rewritten by
        // DataMigrationUtils before it is shown.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if(title.contains(DataMigrationUtils.getNewsDomain())) {
            title = DataMigrationUtils.rewriteNewsUrl(activity, title);
        }
        titleBar.setUrlTitle(title);
    }
    @Override
    public void hideProgressBars() {
        // The same fullscreen-without-ads condition as showProgressBars decides whether the page
        // progress view is touched.
        titleBar.hideProgress();
        if(BrowserApplication.fullScreenEnabled
        && !BrowserApplication.adsEnabled) {
            pageProgress.setVisibility(View.GONE);
        }
    }
    @Override
    public void openQrScanner() {
        titleBar.openQrScanner();
    }
    public void hideTopBarOnHomePage(Tab tab) {
        if(tab == null) {
            return;
        }
        // Only home page tabs call setToolbarsVisible(false); other tabs are left unchanged.
        if(tab.isHomePage()) {
            setToolbarsVisible(false);
        }
    }
    @Override
    public void showFindResult(boolean found, String text) {
        // Needs the find view that showFindBar creates.
        webFindView.showResult(found, text);
    }
    public void updateTabCount() {
        // The count comes from the host's current tab manager.
        bottomBar.setTabCount(browserHost.getTabManager().getTabCount());
    }
    @Override
    public void showTopBarOnly() {
        // The top bar appears with no animation, the bottom bar slides out, and the bottom offset
        // is set to 48.
        showTopBar();
        hideBottomBar();
        removeBottomPadding(false);
    }
    public void showAdBlock() {
        // Needs a current tab, and nothing is added without a web view. Each call adds a new
        // AdBlockdBottom panel pinned to the bottom of adBlockHolder.
        BrowserWebView webView = getCurrentTab().getWebView();
        if(webView == null) {
            return;
        }
        ViewHelper.setViewVisibility(adBlockHolder, View.VISIBLE);
        AdBlockdBottom adBlockPanel = new AdBlockdBottom(activity, webView);
        adBlockHolder.addView(adBlockPanel, bottomLayoutParams());
    }
    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }
    private void showPromoDialog() {
        // Runs only on app runs 0, 3, 6 and 9, since the count must be a multiple of 3 and below
        // 10. Even then it is skipped when this app is itself the default handler for aboutUrl.
        // Each showing adds bottomDialog to dialogHolder.
        long runTimes = com.cy.browser.settings.ConfigPrefs.getInstance().getAppRunNumber();
        if(runTimes % 3 == 0 && runTimes < 10) {
            String name = resolveBrowserPackage();
            if(activity.getPackageName().equals(name)) {
                return;
            }
            dialogHolder.setVisibility(View.VISIBLE);
            dialogHolder.addView(bottomDialog, bottomLayoutParams());
        }
    }
    public void showTopBar() {
        ScrollUtils.showTopBar(nestedScrollParent, mainLayout, 0);
    }
    @Override
    public void onPause() {
    }
    /**
     * Turns vertical drags on the fullscreen touch layer into window brightness. The start level
     * is read once per drag and cleared by resetGestureState.
     */
    private class BrightnessGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Activity activity;
        BrightnessGestureListener(Context context) {
            activity = (Activity)context;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The factor is the first event's y minus the current raw y, divided by the display
            // height, so dragging up gives a positive value. With a height of 2000, a first y of
            // 1500 and a current raw y of 1000, the factor is 0.25.
            float height = activity.getWindowManager().getDefaultDisplay().getHeight();
            float yVal = e1.getY() - (int) e2.getRawY();
            adjustBrightness(yVal / height);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        private void adjustBrightness(float factor) {
            // A negative screenBrightness means the window follows the system setting, so a start
            // of zero or below becomes 0.5, and small positive starts are raised to 0.01. The
            // result is clamped to 0.01 through 1: from 0.5 with a factor of 0.25 it becomes 0.75,
            // and the bar shows 75.
            if (brightnessLevel < 0) {
                brightnessLevel = activity.getWindow().getAttributes().screenBrightness;
                if (brightnessLevel <= 0.00f) {
                    brightnessLevel = 0.5f;
                }
                if (brightnessLevel < 0.01f) {
                    brightnessLevel = 0.01f;
                }
            }
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.screenBrightness = brightnessLevel + factor;
            if (attrs.screenBrightness > 1.0f) {
                attrs.screenBrightness = 1.0f;
            } else if (attrs.screenBrightness < 0.01f) {
                attrs.screenBrightness = 0.01f;
            }
            activity.getWindow().setAttributes(attrs);
            brightnessPanel.setVisibility(View.VISIBLE);
            brightnessBar.setProgress((int)(attrs.screenBrightness * 100));
        }
    }
    @Override
    public void showFindBar(FindRequest findReq) {
        // Needs the bottom bar and the holder. The bottom bar slides out, any earlier find view is
        // replaced by a new one for this request, the current tab's web view becomes the find
        // target, and binding the new input brings up the keyboard.
        if(bottomBar == null || findBarHolder == null) {
            return;
        }
        hideBottomBar();
        findBarHolder.setVisibility(View.VISIBLE);
        if(webFindView != null) {
            findBarHolder.removeAllViews();
        }
        findWebView = getCurrentTab().getWebView();
        webFindView = new WebFindView(BrowserApplication.appContext, findReq);
        findBarHolder.addView(webFindView, bottomLayoutParams());
        bindSearchInput(webFindView.editText);
        // This marks the find bar as open for onFindAction, onFindCloseClicked and
        // enterSelectMode.
        BrowserApplication.findBarOpen = true;
    }
    @Override
    public void setMainLayoutVisible(int state) {
        // State 0 shows the main layout; any other value hides it.
        if(state == 0) {
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public NovelReaderFragment getReaderFragment() {
        // Normally returns the fragment built in the constructor; a new instance is made only when
        // the field is null.
        if(readerFragment == null) {
            readerFragment = NovelReaderFragment.newInstance(browserHost);
        }
        return readerFragment;
    }
    /**
     * Turns vertical drags on the second touch layer into STREAM_MUSIC volume, using the maximum
     * read once when the listener is built.
     */
    private class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private AudioManager audioManager;
        private Activity activity;
        private int maxVolume;
        VolumeGestureListener(Context context) {
            activity = (Activity) context;
            initVolumeState();
        }
        private void initVolumeState() {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float height = activity.getWindowManager().getDefaultDisplay().getHeight();
            float y = e1.getY() - (int) e2.getRawY();
            adjustVolume(y / (float) height);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        private void adjustVolume(float factor) {
            // The start volume is read once per drag. The factor scales the maximum, is added to
            // the start, and the sum is clamped to 0 through the maximum. With a maximum of 15, a
            // start of 5 and a factor of 0.2, the new volume is 8 and the bar shows 53. Flags of 0
            // change the volume without showing the system volume UI.
            if (savedVolume == -1) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (savedVolume < 0) {
                    savedVolume = 0;
                }
            }
            int newVolume = (int) (maxVolume * factor) + savedVolume;
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            int percent = (100 * newVolume) / maxVolume;
            volumePanel.setVisibility(View.VISIBLE);
            volumeBar.setProgress(percent);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }
    @Override
    public void hideBottomBar() {
        // Skipped when the bar is already GONE. The margin runs from 0 to -48dp in 10 ms, and the
        // bar becomes GONE at the end.
        if(bottomBar != null && bottomBar.getVisibility() == View.GONE) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, DataMigrationUtils.dpToPx(48));
        animator.setDuration(10);
        animator.addUpdateListener(a -> onBottomMarginAnimated(a));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomBar.setVisibility(View.GONE);
            }
        });
        animator.start();
    }
    public void setBarsHidden(boolean flag) {
        // Needs a current tab.
        currentTab.setBarsHidden(flag);
    }
    public void detachTab(Tab tab) {
        detachTabView(tab);
    }
    @Override
    public void showFindContainerInFullScreen() {
        // The find container is shown only in fullscreen mode.
        if(BrowserApplication.fullScreenEnabled) {
            findContainer.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onShowBottomBar() {
        // Shows the bar at once, without the margin animation, except in transcode mode.
        if(!NovelTranscodeConfig.enabled) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs only when fullScreenEnabled is not set, adblockReady is set, and a tab exists.
     */
    public void enterFullScreenWhenAdblockReady() {
        Tab tab = getCurrentTab();
        if (!BrowserApplication.fullScreenEnabled &&
                BrowserApplication.adblockReady &&
                    tab != null) {
            // The bottom offset goes to 0 before fullscreen starts; then the page progress hides,
            // the tab is told, and the find container closes.
            removeBottomPadding(true);
            FullScreenUtils.enterFullScreen(activity);
            hidePageProgress();
            tab.onFullscreenEntered();
            hideFindContainer();
        }
    }
    @Override
    public void updateReaderTheme() {
        readerFragment.updateTheme();
    }
    @Override
    public void updateTitleFromPage(Tab tab) {
        // Nothing changes without a web view or a URL, and an empty title falls back to the URL.
        // For a foreground tab whose load failed or that shows only its URL, the rewritten URL is
        // shown. Otherwise, a URL on the news domain gets its title rewritten. Background tabs are
        // not updated.
        WebView webView = tab.getWebView();
        if(webView == null) {
            return;
        }
        String url = webView.getUrl();
        String title =  webView.getTitle();
        if (url == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        if(tab.isInForeground()) {
            if(tab.getPageState().loadFailed || tab.getPageState().urlOnly) {
                url = DataMigrationUtils.rewriteNewsUrl(activity, url);
                titleBar.setUrlTitle(url);
            } else {
                if(url.contains(DataMigrationUtils.getNewsDomain())) {
                    title = DataMigrationUtils.rewriteNewsUrl(activity, title);
                    titleBar.setUrlTitle(title);
                } else {
                    titleBar.setUrlTitle(title);
                }
            }
        }
    }
    @Override
    public void applySavedTheme() {
        // Reads browser_model from the default shared preferences, defaulting to day; only day and
        // night apply a theme, and any other value leaves the theme as it is.
        String browserModel = PreferenceManager.getDefaultSharedPreferences(activity).
                getString("browser_model", "day");
        if("day".equals(browserModel)) {
            themeManager.applyDayTheme();
        } else if("night".equals(browserModel)) {
            themeManager.applyNightTheme();
        }
    }
    @Override
    public void showToolbars() {
        // Shows both bars and sets the bottom offset to 0.
        setToolbarsVisible(true);
        showBottomBar();
        removeBottomPadding(true);
    }
    @Override
    public void setToolbarsVisible(boolean visible) {
        ScrollUtils.hideTopBar(nestedScrollParent, mainLayout, 0, browserHost.getCurrentTab(), visible);
    }
    public void releaseQuickView() {
        // Acts only when the quick views exist, and createQuickViews always makes both together.
        // They are released, removed and nulled, the copy row is hidden, and the top area goes
        // back to 48dp.
        if(inputQuickView != null) {
            inputQuickView.release();
            topCopyView.release();
            topBarContainer.removeView(inputQuickView);
            quickCopyContainer.removeView(topCopyView);
            inputQuickView = null;
            topCopyView = null;
            quickCopyContainer.setVisibility(View.GONE);
            ScrollUtils.setHeightDp(topBarContainer, 48);
        }
    }
    public void createQuickViews() {
        inputQuickView = new InputQuickView(activity);
        topCopyView = new TopCopyView(activity);
        // A copy-row string carries a two-character caption, then one skipped character, then the
        // data. For "ab:xyz", the caption is "ab" and the data is "xyz". Strings shorter than 3
        // characters are ignored, and a string of exactly 3 gives empty data.
        topCopyView.setOnButtonClickListener(new TopCopyView.OnButtonClickListener() {
            @Override
            public void onButtonClick(String name) {
                if(!name.isEmpty() && name.length() >= 3) {
                    String caption = name.substring(0, 2);
                    String data = name.substring(3, name.length());
                    titleBar.handleAction(caption, data);
                }
            }
        });
        inputQuickView.setOnButtonClickListener(new InputQuickView.OnButtonClickListener() {
            @Override
            public void onButtonClick(String colorValue) {
                // Quick input buttons insert their value at the title bar's cursor.
                titleBar.insertAtCursor(colorValue);
            }
        });
    }
    @Override
    public void showTitleHome() {
        titleBar.switchState(TitleEnum.HOME);
    }
    @Override
    public void onCancelClick() {
    }

    @Override
    public void hidePageProgress() {
        if(pageProgress != null && pageProgress.getVisibility() == View.VISIBLE) {
            pageProgress.setVisibility(View.GONE);
        }
    }
    @Override
    public void exitSelectModeShowingBottomBar() {
        // With no tab, only the find container closes. Otherwise select mode ends, the bottom bar
        // comes back, and the container closes.
        Tab tab = tabManager.getCurrentTab();
        if(tab == null) {
            findContainer.setVisibility(View.GONE);
            return;
        }
        BrowserWebView webView = tab.getWebView();
        if(webView != null) {
            webView.exitSelectMode();
        }
        showBottomBar();
        findContainer.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }
    public void showQuickCopy() {
        boolean hasCopyContent = false;
        // The views are created on demand. Each is removed from its parent before being added,
        // since adding a view that already has a parent throws. The quick input row fills the top
        // bar container.
        if(inputQuickView == null || topCopyView == null) {
            createQuickViews();
        }
        quickCopyContainer.removeView(topCopyView);
        hasCopyContent = topCopyView.hasContent();
        topBarContainer.removeView(inputQuickView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        topBarContainer.addView(inputQuickView, params);
        // The copy row appears only when it has content and copyRowAllowed is set. It grows the top
        // area to 96dp, and releaseQuickView puts it back to 48dp.
        if(hasCopyContent && BrowserApplication.copyRowAllowed) {
            quickCopyContainer.setVisibility(View.VISIBLE);
            quickCopyContainer.addView(topCopyView, params);
            ScrollUtils.setHeightDp(topBarContainer, 96);
        }
        // copyRowAllowed is cleared on every call, so the copy row shows at most once per time the flag
        // is set.
        BrowserApplication.copyRowAllowed = false;
    }
    @Override
    public void hideReadGuide() {
        if(guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void enterSelectMode() {
        // Nothing happens without a tab. When the find bar is open, the bottom bar stays hidden
        // and the find bar visible; otherwise the bottom bar comes back. The find container is
        // shown in both cases.
        Tab tab = tabManager.getCurrentTab();
        if(tab == null) {
            return;
        }
        BrowserWebView webView = tab.getWebView();
        if(webView != null) {
            webView.enterSelectMode();
        }
        if(BrowserApplication.findBarOpen) {
            hideBottomBar();
            findBarHolder.setVisibility(View.VISIBLE);
        } else {
            showBottomBar();
        }
        findContainer.setVisibility(View.VISIBLE);
    }
    @Override
    public void enterSelectModeShowingBottomBar() {
        // Needs a current tab. Select mode starts with the bottom bar visible, and an open find
        // container is closed.
        BrowserWebView webView = tabManager.getCurrentTab().getWebView();
        if(webView != null) {
            webView.enterSelectMode();
        }
        showBottomBar();
        if(findContainer.getVisibility() == View.VISIBLE) {
            findContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public void exitSelectModeHidingBottomBar() {
        // Nothing happens without a web view; otherwise select mode ends and the bottom bar slides
        // out.
        BrowserWebView webView = currentWebView();
        if(webView == null) {
            return;
        }
        webView.exitSelectMode();
        hideBottomBar();
    }
    public void setBottomBarVisible(boolean visible) {
        if (visible) {
            showBottomBar();
        } else {
            hideBottomBar();
        }
    }
    /**
     * Orientation status 2 turns the screen to landscape (see ConfigPrefs.getOriStatus).
     */
    @Override
    public void applyOrientation() {
        DataMigrationUtils.setOrientation(activity, ConfigPrefs.getOriStatus(activity));
    }
    @Override
    public void openDownloadManager() {
        // Starts the download manager screen through ActivityStateUtil.
        ActivityStateUtil.startActivity(activity, new Intent(activity, DownloadManagerActivity.class));
    }
    @Override
    public void attachPresenter(BrowserPresenter presenter) {
        // Only browserHost is replaced; tabManager still comes from the host given to the
        // constructor.
        browserHost = presenter;
    }
    @Override
    public void showPopupMenu() {
        popupMenu.show();
    }
    public void hideReaderFragment() {
        // commitAllowingStateLoss lets the hide go through even after the activity has saved its
        // state.
        fragmentManager.beginTransaction().hide(readerFragment).commitAllowingStateLoss();
    }
    /**
     * Opens a blank tab in front.
     */
    @Override
    public void openNewTab() {
        // The tab count on the bottom bar is refreshed right after the tab is created.
        browserHost.createTab(false, true, false);
        updateTabCount();
    }
    /**
     * Shows the reading guide again; a tap hides it (hideReadGuide).
     */
    @Override
    public void showReadGuide() {
        guideLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void setTitleProgress(int progress) {
        titleBar.setProgress(progress);
    }
    @Override
    public void removeBottomPadding(boolean remove) {
        activity.getWindow().getAttributes();
        // True sets the scroll parent's bottom offset to 0, and false sets it to 48.
        if(remove) {
            ScrollUtils.setBottomOffset(nestedScrollParent, 0);
        } else {
            ScrollUtils.setBottomOffset(nestedScrollParent, 48);
        }
    }
}
