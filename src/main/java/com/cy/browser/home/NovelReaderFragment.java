/*
 * A novel reader that sits over a browser tab: the tab hands it a parsed chapter through loadBook,
 * and the UI handler passes that chapter to a page controller built from the tab's page view. It
 * also draws the reading menus (background, font size, line spacing, page-turn mode), runs timed
 * auto-paging, and drives read-aloud through a service whose status and progress come back as
 * EventBus events. The chapter catalogue comes from a hidden WebView: it loads the catalogue URL,
 * injects a script, and gets JSON back through a JavaScript bridge. uiHandler is the one point
 * where timer threads and the bridge hand work to the main thread, and flags such as
 * canSaveProgress and catalogueLoadState coordinate those hand-offs. newInstance must store the
 * host before the view is built, because initViews reads it at once.
 */
package com.cy.browser.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.FullScreenUtils;
import com.cy.browser.adapter.ReadSpeedAdapter;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.entity.ReadSpeedBean;
import com.cy.browser.event.BundleEvent;
import com.cy.browser.reader.ReaderSettings;
import com.cy.browser.display.image.ReadAloudRouter;
import com.cy.browser.reader.util.StringChecks;
import com.cy.browser.utils.AnimUtils;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.ServiceRegistry;
import com.cy.browser.yuedu.page.NovelPageController;
import com.cy.browser.yuedu.page.PageView;
import com.cy.browser.yuedu.page.animation.PageAnimation;
import com.cy.browser.yuedu.service.ReadAloudService;
import com.google.gson.Gson;
import com.tormetra.publiccode.adapter.BaseRecyclerAdapter;
import com.tormetra.publiccode.adapter.ChapterListAdapter;
import com.tormetra.publiccode.bean.NovelTextInfo;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.bean.chapter.ChapterListEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.listener.ScrollLoadListener;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeTracker;
import com.tormetra.publiccode.noveltranscode.ViewPagerTransformer;
import com.tormetra.publiccode.noveltranscode.adapter.GuideImageAdapter;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.NovelDatabaseHelper;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AppPrefs;
import com.tormetra.publiccode.util.ErrorLogger;
import com.tormetra.publiccode.util.TextViewUtils;
import com.tormetra.publiccode.util.ToastHelper;
import com.tormetra.publiccode.util.UrlUtils;
import com.tormetra.publiccode.util.ViewHelper;
import com.tormetra.publiccode.view.AutoReadSettingsDialog;
import com.tormetra.publiccode.view.ChapterPickerDialog;
import com.tormetra.publiccode.view.CommentDialogs;
import com.tormetra.publiccode.view.ExitConfirmDialog;
import com.tormetra.publiccode.view.MyWebView;
import com.tormetra.publiccode.view.ReaderDialog;
import com.tormetra.publiccode.view.RefreshHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.cy.browser.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the click listener for every menu view and the listener the page controller and
 * page view call back into, so most reading events end in a method here.
 */
public class NovelReaderFragment extends BaseFragment
        implements View.OnClickListener,
        NovelPageController.PageListener,
        PageView.ReaderListener,
        AnimUtils.ReaderEventListener {

    /**
     * Fired only when the guide overlay (ll_guide) is clicked, and only if setClickCallback has
     * stored one.
     */
    public interface ClickCallback {
        void onClick();
    }

    private ClickCallback clickCallback;

    /**
     * Static, so every instance shares the host that newInstance stored last. A fragment built
     * with the no-argument constructor alone still reads this field, and initViews dereferences it
     * straight away.
     */
    private static BrowserHost controller;

    /**
     * Stays null until openBook(true) or MSG_RESTORE_PAGE builds it from the tab's page view. That
     * is why the settings setters and read-aloud paths check it before use.
     */
    private NovelPageController pageController;

    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private TextView tabCountText;
    private TextView nightModeText;
    private TextView bookmarkText;
    private ImageView nightModeIcon;

    /**
     * The four background choices. Clicking one calls setPageBackground with 1 to 4, in this
     * order.
     */
    private View bgOption1View, bgOption2View, bgOption3View, bgOption4View;
    private ImageView bgOption1Check, bgOption2Check, bgOption3Check, bgOption4Check;

    private TextView fontSizeText;
    private LinearLayout spacingOption1Layout, spacingOption2Layout, spacingOption3Layout;
    /**
     * The five page-turn modes. View n maps to mode code n, and the click cases wire iv_ststle1
     * through iv_ststle5 to codes 0 through 4.
     */
    private TextView pageModeView0, pageModeView1, pageModeView2,
            pageModeView3, pageModeView4;
    /**
     * Made visible only when mode 3 is selected. Clicking it starts auto reading rather than
     * changing the mode.
     */
    private TextView pageModeHintText;

    private LinearLayout settingsLayout;
    private LinearLayout bookmarkButton;

    private TextView commentButton;

    private TextView emptyCatalogueButton;
    private TextView catalogueErrorText;
    private TextView loadingNavText;
    private TextView backToWebText;
    private RelativeLayout rootLayout;
    private RelativeLayout playControlLayout;
    private RelativeLayout catalogueLayout;
    private TextView readAloudStartText;
    private ImageView readAloudStopView;
    private ImageView readAloudPlayIcon;
    private RecyclerView speedRecycler;
    private RelativeLayout readAloudBar;
    private RelativeLayout novelPanel;
    private RelativeLayout toolbarLayout;
    private LinearLayout guideLayout;
    private RelativeLayout settingPanel;
    private DrawerLayout drawerLayout;
    private ViewPager guidePager;

    private ViewFlipper flipperView;
    private PageView pageView;

    /**
     * The chapter most recently given to loadBook, or taken from the tab in MSG_RESTORE_PAGE.
     * Catalogue, comment and feedback actions read its URLs.
     */
    private FictionBean currentBook;
    private Tab currentTab;
    /**
     * Request gate. True means no chapter request is outstanding. saveReadProgress and openChapter
     * set it false before asking the tab, so only one request runs at a time. It opens again on
     * MSG_SHOW_BOOK, handleLoadState, openBook and closeReader. Volume-key paging is ignored while
     * it is false.
     */
    private boolean canSaveProgress;

    /**
     * Whether the current book's catalogue URL is in the bookmark database. openBook and
     * onActivityResult read it from there, and saveBookmark sets it. It decides the bookmark
     * button's action and the exit dialog's text.
     */
    private boolean bookmarked;
    private GuideImageAdapter guideImageAdapter;
    /**
     * The same list instance is given to GuideImageAdapter. loadGuideImages fills it and hideGuide
     * empties it; setData is called after each change.
     */
    private List<Integer> guideImageIds;
    private List<ChapterEntity> chapterList;
    /**
     * Replaced on every catalogue answer by the page's option entries. An empty list hides the
     * chapter-nav button and makes its click a no-op.
     */
    private List<ChapterEntity> selectList;
    /**
     * Indexed by ConfigPrefs.getCurrentPosition. addEmptyNovelInfo appends entries and
     * removeNovelInfo drops them. Opening a new tab stores the controller's chapters and position
     * here, and MSG_RESTORE_PAGE reads them back.
     */
    private ArrayList<NovelTextInfo> novelTextInfos;
    /**
     * Follows the guide pager's selected page, and the MSG_GUIDE_NEXT_PAGE handler uses it as its
     * stop condition.
     */
    private int currentGuideIndex;
    /**
     * Page the guide last advanced to on its own. Auto-advance stops once this reaches 8.
     */
    private int guideAutoPage;
    /**
     * Milliseconds between auto-page ticks, also passed to autoScrollStep. It starts at 500 and is
     * read only when a timer is scheduled, so a new choice takes effect on the next start.
     */
    private int autoPageInterval;
    private SharedPreferences prefs;

    /**
     * Catalogue load state: 0 while waiting, 1 once the bridge has an answer, 2 for a failure to
     * show. setMenuInfo moves 0 to 1 and anything else to 2. MSG_CATALOGUE acts on the value and
     * sets it back to 0.
     */
    private int catalogueLoadState = 0;
    private boolean guideShown = false;
    /**
     * True while a catalogue page asked for by scrolling to the list's end is outstanding. Its
     * answer is then appended instead of replacing the list.
     */
    private boolean loadingNextCatalogue = false;
    /**
     * Catalogue order. Descending shows the list reversed and enables pull-to-refresh, whose
     * answers are reversed and placed at the top.
     */
    private boolean isAscending = true;
    /**
     * True for the whole auto-reading session, even while the timer is paused and null. onResume
     * and onAutoReadStart use that pairing to restart paging.
     */
    private boolean autoReading = false;

    public boolean showingMenu = false;
    // 是否已显示加载提示
    private boolean loadingHintShown = false;

    /**
     * Message codes for uiHandler. The values must stay distinct, because removeMessages and the
     * switch in handleMessage match on them.
     */
    private final int MSG_SHOW_BOOK = 0;
    private final int MSG_HIDE_READ_ALOUD = 1;
    private final int MSG_HIDE_LOADING = 2;
    private final int MSG_GUIDE_NEXT_PAGE = 4;
    private final int MSG_SET_GUIDE = 5;
    private final int MSG_RESTORE_PAGE = 8;
    private final int MSG_CATALOGUE = 6;
    private final int MSG_AUTO_SCROLL = 7;
    /**
     * Milliseconds between guide pages after a page has been selected. The first advance after
     * showGuide uses 2000 instead.
     */
    private final int GUIDE_PAGE_DELAY = 5000;

    private ReadSpeedAdapter speedAdapter;
    private FrameLayout flipperContainer;
    private ImageView loadingChapterIcon;
    private ReaderDialog autoReadDialog;
    private TextView chapterSortText;
    private LinearLayout chapterSortLayout;
    private ImageView sortIcon;
    private MyWebView catalogueWebView;
    private TextView chapterNavText;
    private TextView currentChapterText;
    private SmartRefreshLayout catalogueRefreshLayout;
    private RecyclerView chapterRecycler;
    private LinearLayout catalogueLoadingLayout;
    private LinearLayout catalogueLoadedLayout;
    private View navLine;
    private ExitConfirmDialog exitDialog;
    private BookmarkDao bookmarkDao;
    private String nextCatalogueUrl;

    /**
     * 自动阅读配置
     */
    private AutoReadSettingsDialog autoReadMenu = null;

    /**
     * 目录适配器
     */
    private ChapterListAdapter chapterAdapter;

    /**
     * startAutoPageTimer always builds a fresh Timer, because a cancelled java.util.Timer takes no
     * new tasks. Pause and exit paths cancel it and set the field to null, which onResume and
     * onAutoReadStart read as a restart being needed.
     */
    Timer autoReadTimer = new Timer();

    /**
     * Pending tracking flags. When setMenuVisible closes the menu, each set flag sends one event
     * with the current setting and is cleared, so a run of changes is reported once.
     */
    boolean bgChangedPending = false;
    boolean fontSizeChanged = false;
    boolean lineSpacingChanged = false;

    /**
     * Time of the last toast of each kind in warnChapterState. Each kind is throttled to one toast
     * per 2000 ms on its own.
     */
    private long lastToastTime = 0;
    private long lastNoNextToastTime = 0;
    private long lastLoadFailToastTime = 0;

    /**
     * Set by handleLoadState(1) and cleared whenever a book is shown. It takes priority over
     * loadFailed in warnChapterState.
     */
    private boolean noNextChapter = false;
    /**
     * Set by handleLoadState(2). It is cleared by a chapter click, by the retry in
     * warnChapterState and by closeReader.
     */
    public boolean loadFailed = false;

    /**
     * Becomes true only after the service reports readAloudStart. startReadAloud clears it first,
     * so progress events from an earlier reading are not applied to the new one.
     */
    private boolean readAloudActive;
    /**
     * Last status the service posted. handleMediaButton forces it to STOP when the service is not
     * running, so a stale PLAY or PAUSE cannot route a button press.
     */
    private ReadAloudService.Status readAloudStatus = ReadAloudService.Status.STOP;
    /**
     * Attempt counter for the retry timer in the NEXT status case. The timer tries while the count
     * is 0 to 10, so at most 11 turns 300 ms apart, then cancels itself and resets the count to 0.
     */
    private int retries = 0;

    /**
     * Used by a middle tap while auto reading, so the tap opens or closes the auto-read panel
     * instead of the reading menu.
     */
    private void toggleAutoReadDialog() {
        if (autoReadMenu.isShowing()) {
            autoReadMenu.cancel();
        } else {
            autoReadMenu.show();
        }
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {

        autoReadMenu = new AutoReadSettingsDialog(getActivity(), new AutoReadSettingsDialog.AutoReadListener() {

            @Override
            public void onAutoReadExit() {
                // Exit ends the session: autoReading and showingMenu go false and the timer is
                // cancelled and dropped, so onResume will not restart paging.
                autoReading = false;
                showingMenu = false;
                if (autoReadTimer != null) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                }
                DataMigrationUtils.showCustomToast((Activity) context, "已退出自动阅读");
            }

            @Override
            public void onAutoReadPaused() {
                // Unlike exit, pausing leaves autoReading true. The next onResume or
                // onAutoReadStart then finds a null timer and starts paging again.
                if (autoReadTimer != null) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                }
            }

            @Override
            public void onIntervalSelected(int interval) {
                // A higher choice means faster paging. For example, choice 3 gives one step every
                // 300 ms. Values outside 0 to 4 keep the previous interval, and a running timer
                // keeps its old period until it is rescheduled.
                switch (interval) {
                    case 0:
                        autoPageInterval = 900;
                        break;
                    case 1:
                        autoPageInterval = 700;
                        break;
                    case 2:
                        autoPageInterval = 500;
                        break;
                    case 3:
                        autoPageInterval = 300;
                        break;
                    case 4:
                        autoPageInterval = 200;
                        break;
                }
            }

            @Override
            public void onAutoReadStart() {
                // The null check stops a second schedule from running beside an existing timer.
                if (autoReadTimer == null) {
                    startAutoPageTimer();
                }
            }
        });

        // Speed pick: exactly one item is marked, the speed is stored in ReaderSettings, and the
        // service is paused and resumed. That pause and resume is the only step here that follows
        // storing the new speed.
        speedAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ReadSpeedBean>() {
            @Override
            public void onItemClick(ReadSpeedBean item, int pos) {
                List<ReadSpeedBean> list = speedAdapter.getItems();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setPick(false);
                }
                list.get(pos).setPick(true);
                speedAdapter.notifyDataSetChanged();
                ReaderSettings.getInstance().setSpeed(item.getSpeed());
                ReadAloudService.pauseService(getActivity());
                ReadAloudService.resumeService(getActivity());
            }
        });
        // While the drawer is shut it stays locked closed, so a swipe cannot open it. Only the
        // catalogue button opens it, and opening unlocks it so it can be swiped shut.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // A slide offset of 0 means fully closed. Re-theming then restores the status bar
                // colour that the catalogue button replaced with the drawer's colour.
                if (NovelTranscodeConfig.readerOpen && slideOffset == 0) {
                    updateTheme();
                }
                if (slideOffset == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection, by auto-advance or by swipe, queues the next advance 5 s later.
                // The MSG_GUIDE_NEXT_PAGE handler decides whether it really moves.
                currentGuideIndex = position;
                uiHandler.sendEmptyMessageDelayed(MSG_GUIDE_NEXT_PAGE, GUIDE_PAGE_DELAY);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Pull-to-refresh is only enabled in descending order. It loads nextCatalogueUrl, and the
        // bridge answer arrives while the layout is in its Refreshing state, so MSG_CATALOGUE
        // reverses the page and puts it at the top.
        catalogueRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                catalogueWebView.loadUrl(nextCatalogueUrl);
            }
        });

        chapterRecycler.addOnScrollListener(new ScrollLoadListener() {
            @Override
            public void onLoadMore() {
                // An empty next URL means the catalogue has no more pages, so the adapter is
                // switched to load state 3 without a request. This path schedules no timeout
                // message.
                if (TextUtils.isEmpty(nextCatalogueUrl)) {
                    chapterAdapter.setLoadState(3);
                } else {
                    loadingNextCatalogue = true;
                    chapterAdapter.setLoadState(1);
                    catalogueWebView.loadUrl(nextCatalogueUrl);
                }
            }
        });

        chapterAdapter.setOnChapterClickListener(new ChapterListAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(int position) {
                // A picked chapter starts a fresh load, so an earlier failure flag and the
                // read-aloud highlight are dropped first. openChapter does nothing while another
                // chapter request is outstanding.
                loadFailed = false;
                pageController.clearReadAloudMark();
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                openChapter(chapterList.get(position));
            }
        });

        catalogueWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finish events for a page still loading are skipped. The script runs only once
                // the WebView reports 100 percent progress.
                if (catalogueWebView.getProgress() < 100) {
                    return;
                }
                // The script first looks for a link to a fuller catalogue page. If that resolves
                // to a different URL it replaces the location and returns, and the next page
                // finish runs the script again there. Otherwise it takes the leaf list or div with
                // the most links as the chapter list, keeps links that are non-empty and neither
                // fragments nor javascript:, and URI-encodes the titles. It adds the next-page
                // link and option values longer than five characters, and posts everything as JSON
                // to toApp.setMenuInfo.
                String jsCode = "function getMenuInfo() {\n" +
                        "    var listUrl = document.URL;\n" +
                        "    var pageHtml = document.body.innerHTML;\n" +
                        "    var checkurl = \"\";\n" +
                        "    var checkurllRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>(查看|&gt;&gt;|)(更多章节|目录|完整目录|全部章节列表|全部章节目录|章节列表|更多\\.\\.\\.|全文免费阅读|完整章节目录)/ig;\n" +
                        "    var checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "    if (checkurlValue != null) {\n" +
                        "        checkurl = checkurlValue[2];\n" +
                        "    } else {\n" +
                        "        checkurllRegex = /<a([^>]*)href=\"([^\"]*)all.html\"([^>]*)>([^>]*)(全部|章节|目录)/ig;\n" +
                        "        checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "        if (checkurlValue != null) {\n" +
                        "            checkurl = checkurlValue[2] + \"all.html\";\n" +
                        "        } else {\n" +
                        "            checkurllRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>(?:[^](?!<\\/a>))*全部章节/ig;\n" +
                        "            checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "            if (checkurlValue != null) {\n" +
                        "                checkurl = checkurlValue[2];\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "    if (checkurl != \"\" && checkurl.indexOf(\"#\") != 0 && checkurl.toLowerCase().indexOf(\"javascript:\") != 0) {\n" +
                        "        checkurl = getFullUrl(listUrl, checkurl);\n" +
                        "        if (checkurl != listUrl) {\n" +
                        "            console.log(checkurl);\n" +
                        "            window.location.replace(checkurl);\n" +
                        "            return;\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    var chapterObj;\n" +
                        "    var aLength = 0;\n" +
                        "    var theLength = 0;\n" +
                        "    var allElement = document.querySelectorAll(\"ul,dl,ol,div\");\n" +
                        "    for (var i = 0; i < allElement.length; i++) {\n" +
                        "        if (allElement[i].nodeName == \"DIV\" && allElement[i].querySelectorAll(\"ul,dl,ol,div\").length > 0) {\n" +
                        "        } else {\n" +
                        "            aLength = allElement[i].querySelectorAll(\"a\").length;\n" +
                        "            if (aLength > theLength) {\n" +
                        "                theLength = aLength;\n" +
                        "                chapterObj = allElement[i];\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    if (chapterObj) {\n" +
                        "        var chapter = \"\";\n" +
                        "        var aTitle = \"\";\n" +
                        "        var aLink = \"\";\n" +
                        "        var aObj = chapterObj.querySelectorAll(\"a\");\n" +
                        "        for (var i = 0; i < aObj.length; i++) {\n" +
                        "            try {\n" +
                        "                aTitle = aObj[i].innerHTML.replace(/<([^>]*)>/g, \"\").replace(/\\r|\\n|\\t|  /g, \"\");\n" +
                        "                aLink = aObj[i].getAttribute(\"href\");\n" +
                        "                if (aTitle == \"\" || /返回([\\s\\S]*?)(简介|封面)/.test(aTitle) || aLink == \"\" || aLink.indexOf(\"#\") == 0 || aLink.toLowerCase().indexOf(\"javascript:\") == 0) {\n" +
                        "                } else {\n" +
                        "                    chapter += \"{\\\"title\\\":\\\"\" + encodeURIComponent(aTitle) + \"\\\",\\\"link\\\":\\\"\" + getFullUrl(listUrl, aLink) + \"\\\"},\";\n" +
                        "                }\n" +
                        "            } catch (e) { }\n" +
                        "        }\n" +
                        "        if (chapter != \"\") {\n" +
                        "            chapter = chapter.substring(0, chapter.length - 1);\n" +
                        "        }\n" +
                        "\n" +
                        "        var nexturl = \"\";\n" +
                        "        var nexturlRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>下一页/ig;\n" +
                        "        var nexturlValue = nexturlRegex.exec(pageHtml);\n" +
                        "        if (nexturlValue != null) {\n" +
                        "            nexturl = getFullUrl(listUrl, nexturlValue[2]).replace(/&amp;/g, \"&\");\n" +
                        "        }\n" +
                        "        if (nexturl == listUrl) {\n" +
                        "            nexturl = \"\";\n" +
                        "        }\n" +
                        "\n" +
                        "        var select = \"\";\n" +
                        "        var selectRegex = /<option([^>]*)value=\"([^\"]*)\"([^>]*)>([\\s\\S]*?)<\\/option>/ig;\n" +
                        "        while (tempR = selectRegex.exec(pageHtml)) {\n" +
                        "            if (tempR[4] != \"\" && tempR[2].length > 5 && select.indexOf(\"\\\"\" + getFullUrl(listUrl, tempR[2]) + \"\\\"\") == -1) {\n" +
                        "                select += \"{\\\"title\\\":\\\"\" + encodeURIComponent(tempR[4]) + \"\\\",\\\"link\\\":\\\"\" + getFullUrl(listUrl, tempR[2]) + \"\\\"},\";\n" +
                        "            }\n" +
                        "        }\n" +
                        "        if (select != \"\") {\n" +
                        "            select = select.substring(0, select.length - 1);\n" +
                        "        }\n" +
                        "        toApp.setMenuInfo(\"{\\\"chapter\\\":[\" + chapter + \"],\\\"next\\\":\\\"\" + nexturl + \"\\\",\\\"select\\\":[\" + select + \"],\\\"pagetitle\\\":\" + JSON.stringify(document.title) + \"}\")\n" +
                        "    } else {\n" +
                        "        toApp.setMenuInfo(\"{\\\"chapter\\\":[],\\\"next\\\":\\\"\\\",\\\"select\\\":[],\\\"pagetitle\\\":\" + JSON.stringify(document.title) + \"}\")\n" +
                        "    }\n" +
                        "}\n" +
                        "function getFullUrl(listUrl, url) {\n" +
                        "    if (url.toLowerCase().indexOf(\"http\") == 0) {\n" +
                        "        return url;\n" +
                        "    }\n" +
                        "    if (url.indexOf(\"//\") == 0) {\n" +
                        "        var tempArr = listUrl.split(\"://\");\n" +
                        "        return tempArr[0] + \":\" + url;\n" +
                        "    } else if (url.indexOf(\"/\") == 0) {\n" +
                        "        var tempArr = listUrl.split(\"://\");\n" +
                        "        return tempArr[0] + \"://\" + tempArr[1].substring(0, tempArr[1].indexOf(\"/\")) + url;\n" +
                        "    } else if (url.indexOf(\"./\") == 0) {\n" +
                        "        url = url.substring(2);\n" +
                        "    }\n" +
                        "    return listUrl.substring(0, listUrl.lastIndexOf(\"/\") + 1) + url;\n" +
                        "}getMenuInfo();";
                catalogueWebView.evaluateJs(jsCode);
            }
        });
    }

    /**
     * Stores the host statically before construction, because initViews and most handlers reach it
     * through the static field rather than through the instance.
     */
    public static NovelReaderFragment newInstance(BrowserHost controller) {
        NovelReaderFragment.controller = controller;
        return new NovelReaderFragment();
    }

    /**
     * Starts every list empty rather than null, so adapters and index checks can use them before
     * any book arrives. The 500 ms interval is the same as auto-read choice 2.
     */
    public NovelReaderFragment() {
        bookmarked = false;
        canSaveProgress = false;
        guideImageIds = new ArrayList<>();
        chapterList = new ArrayList<>();
        selectList = new ArrayList<>();
        novelTextInfos = new ArrayList<>();
        guideAutoPage = 0;
        autoPageInterval = 500;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_novel_reader, container, false);
    }

    /**
     * Background 1 to 4 shows the matching check mark, and any other value hides all four. The
     * choice is saved, the same drawable goes to the page and the loading overlay, and the status
     * bar follows the background colour. Any exception, for example from views not yet bound, is
     * printed and the remaining steps are skipped.
     */
    private void setPageBackground(int background) {
        try {
            ReaderSettings.getInstance().setBackground(background);
            bgOption1Check.setVisibility(background == 1 ? View.VISIBLE : View.GONE);
            bgOption2Check.setVisibility(background == 2 ? View.VISIBLE : View.GONE);
            bgOption3Check.setVisibility(background == 3 ? View.VISIBLE : View.GONE);
            bgOption4Check.setVisibility(background == 4 ? View.VISIBLE : View.GONE);
            ReaderSettings.getInstance().save();
            pageView.setBackground(ReaderSettings.getInstance().getBackgroundDrawable(getActivity()));
            loadingLayout.setBackground(ReaderSettings.getInstance().getBackgroundDrawable(getActivity()));
            DataMigrationUtils.applyStatusBarMode((Activity) context, ReaderSettings.getInstance().getBackgroundColor());
            if (pageController != null) {
                pageController.refreshTheme();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the settings menu and read-aloud controls, and makes the fragment their click
     * listener. It also fills the speed list. It must run before setPageBackground, setLineSpacing
     * and setPageMode touch these views.
     */
    private void bindMenuViews(View view) {
        bgOption1View = view.findViewById(R.id.ll_frame_bg1);
        bgOption2View = view.findViewById(R.id.ll_frame_bg2);
        bgOption3View = view.findViewById(R.id.ll_frame_bg3);
        bgOption4View = view.findViewById(R.id.ll_frame_bg4);

        bgOption1Check = view.findViewById(R.id.iv_frame_chosen1);
        bgOption2Check = view.findViewById(R.id.iv_frame_chosen2);
        bgOption3Check = view.findViewById(R.id.iv_frame_chosen3);
        bgOption4Check = view.findViewById(R.id.iv_frame_chosen4);

        bgOption1View.setOnClickListener(this);
        bgOption2View.setOnClickListener(this);
        bgOption3View.setOnClickListener(this);
        bgOption4View.setOnClickListener(this);

        view.findViewById(R.id.ll_frame_sizedown).setOnClickListener(this);
        view.findViewById(R.id.ll_frame_sizeup).setOnClickListener(this);

        fontSizeText = view.findViewById(R.id.tv_frame_fontsize);
        fontSizeText.setText("" + ReaderSettings.getInstance().getFontSize());

        spacingOption1Layout = view.findViewById(R.id.ll_linespacing1);
        spacingOption2Layout = view.findViewById(R.id.ll_linespacing2);
        spacingOption3Layout = view.findViewById(R.id.ll_linespacing3);

        spacingOption1Layout.setOnClickListener(this);
        spacingOption2Layout.setOnClickListener(this);
        spacingOption3Layout.setOnClickListener(this);

        pageModeView0 = view.findViewById(R.id.iv_ststle1);
        pageModeView1 = view.findViewById(R.id.iv_ststle2);
        pageModeView2 = view.findViewById(R.id.iv_ststle3);
        pageModeView3 = view.findViewById(R.id.iv_ststle4);
        pageModeView4 = view.findViewById(R.id.iv_ststle5);

        pageModeView0.setOnClickListener(this);
        pageModeView1.setOnClickListener(this);
        pageModeView2.setOnClickListener(this);
        pageModeView3.setOnClickListener(this);
        pageModeView4.setOnClickListener(this);

        pageModeHintText = view.findViewById(R.id.tv_page_mode_hint);
        pageModeHintText.setOnClickListener(this);

        playControlLayout = view.findViewById(R.id.rl_read_aloud);
        readAloudStartText = view.findViewById(R.id.tv_read_aloud);
        readAloudStopView = view.findViewById(R.id.imCancel);
        readAloudPlayIcon = view.findViewById(R.id.imPlayStop);
        speedRecycler = view.findViewById(R.id.rv_speed);
        readAloudStartText.setOnClickListener(this);
        readAloudStopView.setOnClickListener(this);
        readAloudPlayIcon.setOnClickListener(this);

        readAloudBar = view.findViewById(R.id.id_read_bar);
        loadingLayout = view.findViewById(R.id.rl_loding);
        loadingIcon = view.findViewById(R.id.iv_loading);
        readAloudBar.setOnClickListener(this);

        speedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        speedAdapter = new ReadSpeedAdapter(getActivity());
        speedRecycler.setAdapter(speedAdapter);
        List<ReadSpeedBean> speedList = new ArrayList<>();
        // The speeds are 5, 10, 20, 30 and 40 (0.5 times 10 cast to int gives 5). An item is
        // pre-selected only if it equals the stored speed, so a stored speed outside this set
        // leaves none selected.
        double baseSpeed = 10;
        speedList.add(new ReadSpeedBean("0.5X", false, (int) (baseSpeed * 0.5)));
        speedList.add(new ReadSpeedBean("1X", false, 10));
        speedList.add(new ReadSpeedBean("2X", false, 20));
        speedList.add(new ReadSpeedBean("3X", false, 30));
        speedList.add(new ReadSpeedBean("4X", false, 40));
        int currentSpeed = ReaderSettings.getInstance().getSpeedValue();
        for (int i = 0; i < speedList.size(); i++) {
            if (currentSpeed == speedList.get(i).getSpeed()) {
                speedList.get(i).setPick(true);
            }
        }
        speedAdapter.setItems(speedList);
    }

    /**
     * Does nothing while the reader is open. Any pending advance is removed before the first one
     * is queued 2 s out, so repeated calls do not stack advances.
     */
    private void showGuide() {
        if (NovelTranscodeConfig.readerOpen) {
            return;
        }
        guideLayout.setVisibility(View.VISIBLE);
        guideShown = true;
        loadGuideImages();
        uiHandler.removeMessages(MSG_GUIDE_NEXT_PAGE);
        uiHandler.sendEmptyMessageDelayed(MSG_GUIDE_NEXT_PAGE, 2000);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a showing dialog is rebuilt. It is cancelled and built again with the current URL
        // and style 5, so it is laid out for the new configuration.
        if (autoReadDialog != null && autoReadDialog.isShowing()) {
            autoReadDialog.cancel();
            autoReadDialog = null;
            ReaderDialog.ReaderDialogBuilder builder = new ReaderDialog.ReaderDialogBuilder(context);
            builder.setListener(this);
            builder.setUrl(currentBook.getCurrentUrl());
            builder.setStyle(5);
            autoReadDialog = builder.build();
            autoReadDialog.show();
        }
    }

    /**
     * If the helper returns no database, bookmarkDao keeps its old value, possibly null. openBook
     * tries again when it is null, and reloadBookmarkDb lets the host force a new try.
     */
    private void initBookmarkDb() {
        SQLiteDatabase db = NovelDatabaseHelper.getInstance(context).getDatabase();
        if (db == null) {
            return;
        }
        bookmarkDao = new BookmarkDao(db, context);
    }

    private void initViews(View view) {
        drawerLayout = view.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        catalogueLayout = view.findViewById(R.id.rl_catalogue);
        // The catalogue drawer is the screen width less 36 dp. For example, on a 1080-pixel screen
        // where 36 dp is 108 px, it is 972 px wide.
        ViewGroup.LayoutParams layoutParams = catalogueLayout.getLayoutParams();
        layoutParams.width = ActivityStateUtil.getScreenWidth(context) - ActivityStateUtil
                .dipToPx(context, 36);
        catalogueLayout.setLayoutParams(layoutParams);
        chapterRecycler = view.findViewById(R.id.rv_chapter);
        catalogueRefreshLayout = view.findViewById(R.id.srL_catalogue);
        // Both built-in gestures start off. Refresh is switched on only in descending order, and
        // paging at the list's end comes from the ScrollLoadListener instead.
        catalogueRefreshLayout.setEnableRefresh(false);
        catalogueRefreshLayout.setEnableLoadMore(false);
        catalogueRefreshLayout.setRefreshHeader(new RefreshHeader(BrowserApplication.appContext));
        navLine = view.findViewById(R.id.line_nav);
        sortIcon = view.findViewById(R.id.iv_chapter_sort);
        chapterSortText = view.findViewById(R.id.tv_chapter_sort);
        currentChapterText = view.findViewById(R.id.tv_chapter);
        chapterSortLayout = view.findViewById(R.id.ll_chapter_sort);
        chapterNavText = view.findViewById(R.id.tv_chapter_nav);
        backToWebText = view.findViewById(R.id.tv_back_web);
        catalogueLoadingLayout = view.findViewById(R.id.ll_loading);
        loadingChapterIcon = view.findViewById(R.id.iv_loading_chapter);
        catalogueLoadedLayout = view.findViewById(R.id.ll_loaded_fair);
        loadingNavText = view.findViewById(R.id.tv_loading_nav);
        catalogueErrorText = view.findViewById(R.id.tv_catalogure_fair);
        emptyCatalogueButton = view.findViewById(R.id.tv_catalogure_empty);
        chapterNavText.setOnClickListener(this);
        backToWebText.setOnClickListener(this);
        chapterSortLayout.setOnClickListener(this);
        emptyCatalogueButton.setOnClickListener(this);
        chapterRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        chapterAdapter = new ChapterListAdapter(context, chapterList);
        chapterRecycler.setAdapter(chapterAdapter);
        // The WebView is never added to the layout here; it only loads catalogue pages for the
        // script. The interface name toApp must match the object the injected script calls.
        catalogueWebView = new MyWebView(BrowserApplication.appContext);
        catalogueWebView.getSettings().setJavaScriptEnabled(true);
        catalogueWebView.addJavascriptInterface(new JsBridge(), "toApp");
        rootLayout = view.findViewById(R.id.rl_novel_root);
        guideLayout = view.findViewById(R.id.ll_guide);
        guidePager = view.findViewById(R.id.vp_guide);
        novelPanel = view.findViewById(R.id.rl_novel_panel);
        toolbarLayout = view.findViewById(R.id.rl_novel_bottom);
        commentButton = view.findViewById(R.id.tv_bottom_comment);
        settingsLayout = view.findViewById(R.id.ll_settings);
        view.findViewById(R.id.rl_bottom_category).setOnClickListener(this);
        settingPanel = view.findViewById(R.id.rl_bottom_set);

        commentButton.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        toolbarLayout.setOnClickListener(this);
        nightModeIcon = view.findViewById(R.id.iv_nightmode);
        nightModeText = view.findViewById(R.id.tv_mode);
        tabCountText = view.findViewById(R.id.tv_status);
        bookmarkButton = view.findViewById(R.id.bottom_bookmark);
        bookmarkText = view.findViewById(R.id.bookmarkText);
        bookmarkButton.setOnClickListener(this);
        view.findViewById(R.id.rl_bottom_menu).setOnClickListener(this);
        view.findViewById(R.id.rl_bottom_nightmode).setOnClickListener(this);
        view.findViewById(R.id.rl_bottom_addlabel).setOnClickListener(this);

        // These lines set the same tab count and day/night state that updateTheme later refreshes,
        // so the menu looks right before a book opens.
        tabCountText.setText("" + controller.getTabManager().getTabCount());
        nightModeIcon.setBackgroundResource(BrowserApplication.nightMode ?
                R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
        nightModeIcon.setImageResource(BrowserApplication.nightMode ?
                R.drawable.novel_day_mode : R.drawable.novel_night_mode);
        nightModeText.setText(BrowserApplication.nightMode ? "夜间" : "日间");

        bindMenuViews(view);

        // In night mode the root keeps its layout background; only day mode forces white here.
        if (!BrowserApplication.nightMode) {
            rootLayout.setBackgroundResource(R.color.white);
        }

        guideImageAdapter = new GuideImageAdapter(guideImageIds, context);
        guidePager.setAdapter(guideImageAdapter);
        new ViewPagerTransformer(context, new AccelerateInterpolator()).attachTo(guidePager);
        initBookmarkDb();
        exitDialog = new ExitConfirmDialog(context, BrowserApplication.nightMode);
        // Called last because the listeners reference the adapters, drawer, pager and WebView
        // created above.
        initListeners();
    }

    private void setMenuVisible(int flag) {

        // Any flag other than 1 means closing. Only then are the pending setting-change events
        // sent.
        if (flag != 1) {
            if (bgChangedPending) {
                bgChangedPending = false;
                if (BrowserApplication.nightMode) {
                    ActivityStateUtil.trackEvent(context, "novel_night_background",
                            "背景" + ReaderSettings.getInstance().getBackground());
                } else {
                    ActivityStateUtil.trackEvent(context, "novel_day_background",
                            "背景" + ReaderSettings.getInstance().getBackground());
                }
            }
            if (fontSizeChanged) {
                fontSizeChanged = false;
                ActivityStateUtil.trackEvent(context, "novel_revise_fontsize",
                        "字号" + ReaderSettings.getInstance().getFontSize());
            }
            if (lineSpacingChanged) {
                lineSpacingChanged = false;
                ActivityStateUtil.trackEvent(context, "novel_revise_rowspacing",
                        "行高" + ReaderSettings.getInstance().getLineSpacing());
            }
        }

        // The host's top bar is hidden whether the menu opens or closes.
        controller.hideTopBar();
        showingMenu = flag == 1;
        AnimUtils.animateVisibility(settingPanel, false);
        // Asking the settings panel to hide comes first. If it still reports VISIBLE, only
        // showingMenu is cleared, and the toolbar, comment button and settings row are left as
        // they are.
        if (settingPanel.getVisibility() == View.VISIBLE) {
            showingMenu = false;
            return;
        }
        AnimUtils.animateSlide(toolbarLayout, showingMenu);
        AnimUtils.animateCommentButton(context, commentButton, showingMenu, this);
        AnimUtils.animateVisibility(settingsLayout, showingMenu);
        // The read-aloud entry is animated only above API 23. openBook uses the same version check
        // for the read-aloud controls.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            AnimUtils.animateFade(readAloudStartText, showingMenu);
        }
    }

    /**
     * Type 1 gives line spacing 1.8, type 2 gives 1.2 and type 3 gives 0.6, with paragraph spacing
     * 2.0 except 3.0 for type 3. Any other type highlights option 2 and keeps the 1.2/2.0
     * defaults.
     */
    private void setLineSpacing(int type) {
        float lineSpacing = 1.2f, paragraphSpacing = 2.0f;
        switch (type) {
            case 1:
                lineSpacing = 1.8f;
                spacingOption1Layout.setBackgroundResource(
                        R.drawable.round_blue_bg);
                spacingOption2Layout.setBackgroundResource(
                        R.drawable.novel_oval_gray_background);
                spacingOption3Layout.setBackgroundResource(
                        R.drawable.novel_oval_gray_background);
                break;
            case 2:
                spacingOption1Layout.setBackgroundResource(
                        R.drawable.novel_oval_gray_background);
                spacingOption2Layout.setBackgroundResource(
                        R.drawable.round_blue_bg);
                spacingOption3Layout.setBackgroundResource(
                        R.drawable.novel_oval_gray_background);
                break;
            case 3:
                lineSpacing = 0.6f;
                paragraphSpacing = 3.0f;
                spacingOption1Layout.setBackgroundResource(
                        R.drawable.novel_oval_gray_background);
                spacingOption2Layout.setBackgroundResource(
                        R.drawable.novel_oval_gray_background);
                spacingOption3Layout.setBackgroundResource(
                        R.drawable.round_blue_bg);
                break;
            default:
                spacingOption3Layout.setBackgroundResource(R.drawable.novel_oval_gray_background);
                spacingOption2Layout.setBackgroundResource(R.drawable.round_blue_bg);
                spacingOption1Layout.setBackgroundResource(R.drawable.novel_oval_gray_background);
                break;
        }
        // The values go into the shared settings. A non-null controller is then told to lay out
        // again so pages repaginate with the new spacing.
        ReaderSettings.getInstance().setLineSpacing(lineSpacing);
        ReaderSettings.getInstance().setParagraphSpacing(paragraphSpacing);
        if (pageController != null) {
            pageController.refreshLayout();
        }
    }

    /**
     * A GONE toolbar counts as the closed state, so a tap opens the menu; any other visibility
     * closes it.
     */
    private void toggleMenu() {
        if (toolbarLayout.getVisibility() == View.GONE) {
            setMenuVisible(1);
        } else {
            setMenuVisible(0);
        }
    }

    private String resolveCatalogueUrl(String url) {
        try {
            String catalogUrl = currentBook.getCatalogUrl();
            return TextUtils.isEmpty(catalogUrl) || !catalogUrl.toLowerCase().startsWith("http")
                    ? url.substring(0, url.lastIndexOf("/")) : catalogUrl;
        } catch (Exception e) {
            return url;
        }
    }

    private void startAutoPageTimer() {
        autoReading = true;
        autoReadTimer = new Timer();
        // The first tick fires at once and then one every autoPageInterval ms. The tick runs on
        // the Timer's thread, so it only posts MSG_AUTO_SCROLL and the page view is stepped on the
        // handler's thread.
        autoReadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_AUTO_SCROLL;
                uiHandler.sendMessage(msg);
            }
        }, 0, autoPageInterval);
    }

    private void startReadAloud() {
        // Cleared before any early return, so progress events are ignored until the service
        // reports a new start, even when nothing is started.
        readAloudActive = false;
        if (pageController == null) {
            return;
        }
        // The text to read and its start offset both come from the controller's current page. An
        // empty text means no service call is made.
        String selectedText = pageController.getReadAloudText();
        if (StringChecks.isEmpty(selectedText)) {
            return;
        }
        ReadAloudService.startReading(getActivity(), false, selectedText,
                "XXXXX", "XXXXX", pageController.getPageStart());
    }

    /**
     * Bookmarks are keyed by the book's catalogue URL and record the chapter's URL and title. Any
     * failure, such as no controller or a chapter index out of range, is logged, and bookmarked
     * keeps its old value, so callers test the flag afterwards to know if it worked.
     */
    private void saveBookmark() {
        try {
            // the chapter being read: the tab's page may already be the next one, asked for ahead
            FictionBean reading = getFictionBeans().get(pageController.getCurChapterPos());
            String chapterUrl = reading.getCurrentUrl();
            String chapterTitle = reading.getTitle();
            String catalogueUrl = resolveCatalogueUrl(chapterUrl);

            UrlEntity entity = new UrlEntity();
            entity.setUrlKey(catalogueUrl);
            entity.setUrl(chapterUrl);
            entity.setTitle(chapterTitle);
            bookmarkDao.insert(entity);
            bookmarked = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(context, e);
        }
    }

    @Override
    public void onEdgeReached() {
        // Reaching the first or last page only explains why no turn happened; warnChapterState
        // chooses the message.
        warnChapterState();
    }

    @Override
    public void onReadPositionChanged(int chapterPos, int pagePos, int pageCount,
                                      boolean turnedByReader) {
        // On a chapter's first page, when no next chapter is loaded yet, the next one is requested
        // (subject to the request gate), and an existing bookmark is rewritten with the chapter
        // now being read.
        if (pagePos == 0 && pageController.getNextChapter() == null) {
            saveReadProgress();
            if (bookmarked) {
                saveBookmark();
            }
        }
        // While the service runs, reading restarts on any page the reader turned to, and on the
        // first page of a chapter reached some other way. Other position changes leave the current
        // reading alone.
        if (ReadAloudService.running) {
            if (turnedByReader) {
                startReadAloud();
                return;
            }
            if (pagePos == 0) {
                startReadAloud();
                return;
            }
        }
        // The activity's readAloud extra is used once. It is cleared before reading starts, so
        // later position changes do not start it again.
        if (getActivity().getIntent().getBooleanExtra("readAloud", false)) {
            if (pagePos >= 0 && pageController.getChapterPos() != null) {
                getActivity().getIntent().putExtra("readAloud", false);
                handleMediaButton("mediaBtnPlay");
            }
        }
    }

    @Override
    public void onLoadingStatus(String status) {
        if (NovelTranscodeConfig.readerOpen) {
            // Only the loading text that openChapter sends shows the overlay, with a hide message
            // 10 s later. Any other status, or a closed reader, hides it at once.
            if (status.contains("正在加载")) {
                // 只有在当前未显示加载提示时才显示并设置超时消息
                if (!loadingHintShown) {
                    ViewHelper.setViewVisibility(loadingLayout, View.VISIBLE);
                    ViewHelper.loadImageResource(loadingIcon, BrowserApplication.appContext,
                            R.drawable.reader_loading);
                    Message message = new Message();
                    message.what = MSG_HIDE_LOADING;
                    uiHandler.sendMessageDelayed(message, 10000);
                    loadingHintShown = true; // 标记已显示加载提示
                }
            } else {
                ViewHelper.setViewVisibility(loadingLayout, View.GONE);
            }
        } else {
            ViewHelper.setViewVisibility(loadingLayout, View.GONE);
        }
    }

    @Override
    public void onStateReset() {
    }

    public void handleLoadState(int loadState) {
        canSaveProgress = true;
        // Any call reopens the request gate. 1 means no next chapter, so the controller is marked
        // to reload when shown. 2 records a failure that warnChapterState reports and retries.
        if (loadState == 1) {
            noNextChapter = true;
            pageController.reloadOnShow = true;
        } else if (loadState == 2) {
            loadFailed = true;
        }
    }

    @Override
    public void onReaderReady() {
    }

    @Override
    public void onChapterChanged(int direction) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void showReadAloudBar() {
        // The bar hides itself 3 s later through MSG_HIDE_READ_ALOUD, which also clears the
        // novel-guide preference.
        ViewHelper.setViewVisibility(readAloudBar, View.VISIBLE);
        Message message = new Message();
        message.what = MSG_HIDE_READ_ALOUD;
        uiHandler.sendMessageDelayed(message, 3000);
    }

    @Override
    public void onPageTouch() {
        hideMenuWhileReading();
    }

    /**
     * Codes 0 to 4 highlight one mode view, and code 3 also shows the auto-read entry. Any code is
     * stored, but codes outside that range leave the highlights as they were. A non-null
     * controller gets the animation mode that getPageMode maps from the stored code.
     */
    private void setPageMode(int pageModeCode) {
        PageAnimation.Mode.getAllPageMode();
        ReaderSettings.getInstance().setPageMode(pageModeCode);
        switch (pageModeCode) {
            case 0:
                pageModeView0.setBackgroundResource(R.drawable.round_blue_bg);
                pageModeView1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewHelper.setViewVisibility(pageModeHintText, View.INVISIBLE);
                break;
            case 1:
                pageModeView0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView1.setBackgroundResource(R.drawable.round_blue_bg);
                pageModeView2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewHelper.setViewVisibility(pageModeHintText, View.INVISIBLE);
                break;
            case 2:
                pageModeView0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView2.setBackgroundResource(R.drawable.round_blue_bg);
                pageModeView3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewHelper.setViewVisibility(pageModeHintText, View.INVISIBLE);
                break;
            case 3:
                pageModeView0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView3.setBackgroundResource(R.drawable.round_blue_bg);
                pageModeView4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewHelper.setViewVisibility(pageModeHintText, View.VISIBLE);
                break;
            case 4:
                pageModeView0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                pageModeView4.setBackgroundResource(R.drawable.round_blue_bg);
                ViewHelper.setViewVisibility(pageModeHintText, View.INVISIBLE);
                break;
        }
        if (pageController != null) {
            pageController.setPageAnimMode(PageAnimation.Mode.getPageMode(
                    ReaderSettings.getInstance().getPageMode()));
        }
    }

    /**
     * The range is kept by the click handlers, not here: steps of 2 between 14 and 40.
     */
    private void setFontSize(int fontSize) {
        ReaderSettings.getInstance().setFontSize(fontSize);
        fontSizeText.setText("" + fontSize);
        if (pageController != null) {
            pageController.refreshLayout();
        }
    }

    private FrameLayout.LayoutParams createFullLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Refills the four guide images and jumps to the first page without animation, so each guide
     * run starts from the beginning.
     */
    private void loadGuideImages() {
        guideImageIds.clear();
        guideImageIds.add(R.drawable.fiction_read_img0);
        guideImageIds.add(R.drawable.fiction_read_img1);
        guideImageIds.add(R.drawable.fiction_read_img2);
        guideImageIds.add(R.drawable.fiction_read_img3);
        guideImageAdapter.setData(guideImageIds);
        guidePager.setCurrentItem(0, false);
    }

    /**
     * Asks the current tab for the chapter after currentBook. Closing the gate first keeps it to
     * one request, and the gate reopens when the answer arrives as loadBook or handleLoadState.
     */
    private void saveReadProgress() {
        if (canSaveProgress && uiHandler != null) {
            canSaveProgress = false;
            controller.getCurrentTab().loadNextChapter(currentBook);
        }
    }

    /**
     * Created as a field, so it is bound to the thread that builds the fragment. Every
     * cross-thread hand-off here, from timers and the JavaScript bridge, goes through it.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Every arriving chapter reopens the request gate and hides the loading overlay,
                // even when no controller exists yet.
                case MSG_SHOW_BOOK: {
                    canSaveProgress = true;
                    ViewHelper.setViewVisibility(loadingLayout, View.GONE);
                    if (pageController != null) {
                        // 先设置书籍
                        if (currentBook != null) {
                            pageController.setBook(currentBook);
                        }
                        List<FictionBean> list = getFictionBeans();
                        // Exactly one chapter in the list means the book starts with this chapter,
                        // because openChapter clears the list before asking. The view then jumps
                        // to chapter 0, page 0. Any other list, including null, is redrawn in
                        // place.
                        if (list == null || list.size() != 1) {
                            noNextChapter = false;
                            pageController.refresh();
                        } else {
                            // a book started anew may have a next chapter, unlike the one before
                            noNextChapter = false;
                            pageController.moveTo(0, 0);
                        }
                    }
                    break;
                }
                // Also clears the novel-guide preference, so hiding the bar counts as having seen
                // it.
                case MSG_HIDE_READ_ALOUD: {
                    ViewHelper.setViewVisibility(readAloudBar, View.GONE);
                    AppPrefs.setGuideNovel(BrowserApplication.appContext, false);
                    break;
                }
                // Runs 10 s after the overlay appeared. Clearing the flag lets the next loading
                // status show it again.
                case MSG_HIDE_LOADING: {
                    loadingHintShown = false;
                    if (ViewHelper.isVisible(loadingLayout)) {
                        ViewHelper.setViewVisibility(loadingLayout, View.GONE);
                    }
                    break;
                }
                case MSG_GUIDE_NEXT_PAGE: {
                    // Stops once the reader is open or the selected index reaches twice the image
                    // count (8 for four images). Reaching page 8 also stops moving, and
                    // tryAction(0) must agree before each move.
                    if (!NovelTranscodeConfig.readerOpen &&
                            currentGuideIndex < guideImageIds.size() * 2) {
                        int currentPage = guidePager.getCurrentItem();
                        if (guideAutoPage < 8 &&
                                NovelTranscodeTracker.tryAction(context, 0)) {
                            guideAutoPage = currentPage + 1;
                            guidePager.setCurrentItem(guideAutoPage, true);
                        } else {
                            NovelTranscodeTracker.tryAction(context, 1);
                        }
                    }
                    break;
                }
                case MSG_SET_GUIDE: {
                    // The Boolean comes from setGuideVisible. guideShown is updated even when the
                    // reader is open, so setLayoutVisible knows the state later.
                    boolean visible = (boolean) msg.obj;
                    if (!NovelTranscodeConfig.readerOpen) {
                        guideLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                    guideShown = visible;
                    break;
                }
                case MSG_CATALOGUE: {
                    switch (catalogueLoadState) {
                        case 1: {
                            // An answer arrived, so the pending timeout message (20 s or 5 s) is
                            // dropped before it can report a failure.
                            uiHandler.removeMessages(MSG_CATALOGUE);
                            catalogueLoadState = 0;
                            Gson gson = new Gson();
                            try {
                                ChapterListEntity entity = gson.fromJson(msg.obj.toString(), ChapterListEntity.class);
                                // An empty chapter list ends a load-more with state 3 and ends a
                                // refresh with a toast. What follows depends on whether anything
                                // is listed already.
                                if (entity.getChapter().size() == 0) {
                                    if (loadingNextCatalogue) {
                                        loadingNextCatalogue = false;
                                        chapterAdapter.setLoadState(3);
                                        chapterAdapter.notifyDataSetChanged();
                                    }
                                    if (catalogueRefreshLayout.getState() == RefreshState.Refreshing) {
                                        DataMigrationUtils.showCustomToast((Activity) context, "没有更多章节");
                                        catalogueRefreshLayout.finishRefresh();
                                    }

                                    // With nothing listed, the catalogue is shown as unparseable
                                    // with a back-to-web button. The break leaves only this
                                    // state-1 block, so the list is never filled.
                                    if (chapterAdapter.getChapters().size() == 0) {
                                        TextViewUtils.setTextSafely(catalogueErrorText, "目录不支持解析");
                                        TextViewUtils.setTextSafely(emptyCatalogueButton, "回网页目录");
                                        ViewHelper.setViewVisibility(catalogueLoadedLayout, View.VISIBLE);
                                        ViewHelper.setViewVisibility(catalogueLoadingLayout, View.GONE);
                                        ViewHelper.setViewVisibility(chapterRecycler, View.INVISIBLE);
                                        break;
                                    } else {
                                        DataMigrationUtils.showCustomToast((Activity) context, "无更多章节");
                                    }
                                }
                                ViewHelper.setViewVisibility(chapterRecycler, View.VISIBLE);
                                // An empty next URL is what later makes the scroll listener stop
                                // asking for pages.
                                nextCatalogueUrl = entity.getNext();
                                List<ChapterEntity> chapterTempList = entity.getChapter();
                                selectList = entity.getSelect();
                                if (selectList == null || selectList.size() == 0) {
                                    ViewHelper.setViewVisibility(chapterNavText, View.INVISIBLE);
                                } else {
                                    ViewHelper.setViewVisibility(chapterNavText, View.VISIBLE);
                                }
                                // Load-more answers are appended only while ascending. Descending
                                // lists grow from the top through pull-to-refresh instead.
                                if (loadingNextCatalogue) {
                                    loadingNextCatalogue = false;
                                    chapterAdapter.setLoadState(3);
                                    if (isAscending) {
                                        chapterAdapter.appendChapters(chapterTempList);
                                    }
                                } else {
                                    if (catalogueRefreshLayout.getState() == RefreshState.Refreshing) {
                                        catalogueRefreshLayout.finishRefresh();
                                        if (!isAscending) {
                                            Collections.reverse(chapterTempList);
                                            chapterAdapter.prependChapters(chapterTempList);
                                        }
                                    } else {
                                        // The first answer replaces the list, reversed when
                                        // descending, hides the loading and error layouts, and
                                        // scrolls to the first chapter whose link exactly equals
                                        // the chapter being read.
                                        if (!isAscending) {
                                            Collections.reverse(chapterTempList);
                                        }
                                        chapterAdapter.setChapters(chapterTempList);
                                        ViewHelper.setViewVisibility(catalogueLoadingLayout, View.GONE);
                                        ViewHelper.setViewVisibility(catalogueLoadedLayout, View.GONE);
                                        for (int i = 0; i < chapterTempList.size(); i++) {
                                            if (chapterTempList.get(i).getLink().equals(currentBook.getCurrentUrl())) {
                                                chapterRecycler.scrollToPosition(i);
                                                break;
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // an answer that is no chapter list: shown as a failed load
                                catalogueLoadState = 2;
                                // The follow-up message runs the state-2 branch on a later pass of
                                // the loop, not inside this one.
                                uiHandler.sendEmptyMessage(MSG_CATALOGUE);
                            }
                            break;
                        }
                        // The error view offers a refresh. Clicking it (tv_catalogure_empty while
                        // its text is the refresh label) reloads with a 5-second timeout.
                        case 2: {
                            catalogueLoadState = 0;
                            TextViewUtils.setTextSafely(catalogueErrorText, "网络异常，请刷新页面");
                            TextViewUtils.setTextSafely(emptyCatalogueButton, "刷新");
                            ViewHelper.setViewVisibility(catalogueLoadedLayout, View.VISIBLE);
                            ViewHelper.setViewVisibility(catalogueLoadingLayout, View.GONE);
                            ViewHelper.setViewVisibility(chapterRecycler, View.INVISIBLE);
                            break;
                        }
                        case 0: {
                            // Still 0 when the delayed message fires means no bridge answer came
                            // in time. The load is stopped and the failure view is shown by
                            // re-sending with state 2.
                            catalogueWebView.stopLoading();
                            catalogueLoadState = 2;
                            // no answer in time: shown as a failed load, with its refresh button
                            uiHandler.sendEmptyMessage(MSG_CATALOGUE);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case MSG_AUTO_SCROLL: {
                    // One step per tick. The interval is passed along so the step can match the
                    // tick spacing.
                    pageView.autoScrollStep(autoPageInterval);
                    break;
                }
                // Rebuilds reading in the restored tab: a fresh controller from the tab's page
                // view, then openBook(false) so it is not built twice. The chapters and positions
                // saved when the new tab was opened are then restored for the current position.
                case MSG_RESTORE_PAGE: {
                    if (currentTab.getBook() != null) {
                        currentBook = currentTab.getBook();
                    }
                    pageView = currentTab.getPageView();
                    pageController = pageView.createController(currentBook, NovelReaderFragment.this,
                            NovelReaderFragment.this);
                    openBook(false);
                    // If the position has no entry, get throws here and the handler does not catch
                    // it.
                    int position = ConfigPrefs.getCurrentPosition(context);
                    pageController.setFictionBeanList(novelTextInfos.get(position).getFictionBeanList());
                    pageController.moveTo(novelTextInfos.get(position).getCurChapterPos(),
                            novelTextInfos.get(position).getCurPagePos());
                    break;
                }
            }
            return false;
        }
    });

    public void warnChapterState() {
        // Priority order: no next chapter, then a failed load, then still loading. Each toast is
        // limited to one per 2000 ms, so two edge hits 1.5 s apart give one toast.
        if (noNextChapter) {
            if (System.currentTimeMillis() - lastNoNextToastTime > 2000) {
                ToastHelper.showToast(context, "没有下一章了", Toast.LENGTH_LONG);
                lastNoNextToastTime = System.currentTimeMillis();
            }
        } else if (loadFailed) {
            // A failure is retried once per toast: the flag is cleared and the next chapter
            // requested again, but only if the request gate is open.
            if (System.currentTimeMillis() - lastLoadFailToastTime > 2000) {
                ToastHelper.showToast(context, "加载失败,正在重试", Toast.LENGTH_LONG);
                lastLoadFailToastTime = System.currentTimeMillis();
                loadFailed = false;
                saveReadProgress();
            }
        } else {
            // The still-loading toast is suppressed while either settings view is visible.
            if (settingsLayout.getVisibility() == View.VISIBLE
                    || settingPanel.getVisibility() == View.VISIBLE) {
                return;
            }
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                ToastHelper.showToast(context, "仍在努力加载中", Toast.LENGTH_LONG);
                lastToastTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded because onStart runs on every return to the foreground.
        // Unregistering waits for onDestroy, so events are still received while stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The timer and all delayed messages, such as the 20-second catalogue timeout and
        // 10-second loading hide, are dropped so none runs on a destroyed view.
        if (autoReadTimer != null) {
            autoReadTimer.cancel();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBundleEvent(BundleEvent event) {
        Bundle bundle = event.getBundle();
        String type = event.getType();
        switch (type) {
            // The service reports where reading began. Marking reading active lets later progress
            // events through.
            case "readAloudStart": {
                int readAloudStart = bundle.getInt("readAloudStart", 0);
                readAloudActive = true;
                if (pageController != null) {
                    pageController.onReadAloudStart(readAloudStart);
                }
                break;
            }
            // Progress events are ignored until a start has been seen for this reading.
            case "readAloudNumber": {
                int readAloudNumber = bundle.getInt("readAloudNumber", 0);
                if (pageController != null && readAloudActive) {
                    pageController.onReadAloudNumber(readAloudNumber);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadAloudStatus(ReadAloudService.Status state) {
        readAloudStatus = state;
        switch (state) {
            case PAUSE: {
                ViewHelper.setImageResource(readAloudPlayIcon, R.drawable.read_aloud_play);
                ViewHelper.setViewVisibility(readAloudStartText, View.GONE);
                ViewHelper.setViewVisibility(readAloudStopView, View.VISIBLE);
                ViewHelper.setViewVisibility(speedRecycler, View.INVISIBLE);
                break;
            }
            case PLAY: {
                ViewHelper.setImageResource(readAloudPlayIcon, R.drawable.read_aloud_pause);
                ViewHelper.setViewVisibility(readAloudStartText, View.GONE);
                ViewHelper.setViewVisibility(readAloudStopView, View.GONE);
                ViewHelper.setViewVisibility(speedRecycler, View.VISIBLE);
                break;
            }
            // The service finished the page. If the controller cannot turn yet, because the next
            // chapter has not arrived, reading stops and a 300 ms retry timer turns and restarts
            // it once a page is available.
            case NEXT: {
                if (pageController == null) {
                    ReadAloudService.stopService(getActivity());
                    break;
                }
                if (!pageController.turnToNextForReadAloud()) {
                    ReadAloudService.stopService(getActivity());
                    ViewHelper.setViewVisibility(playControlLayout, View.GONE);
                    ViewHelper.setViewVisibility(readAloudStartText, View.VISIBLE);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Gives up after 11 tries, about 3.3 s, and resets the counter so the
                            // next NEXT event starts again from zero.
                            if (retries > 10) {
                                timer.cancel();
                                retries = 0;
                                return;
                            }
                            retries++;
                            if (pageController.turnToNextForReadAloud()) {
                                timer.cancel();
                                startReadAloud();
                                retries = 0;
                            }
                        }
                    }, 300, 300);
                }
                break;
            }
            // Any other status, such as STOP, redraws the page view: one pass with direction 0,
            // then direction 1 for the next pass.
            default: {
                pageView.setDirection(0);
                pageView.invalidate();
                pageView.setDirection(-1);
                pageView.setDirection(1);
                pageView.invalidate();
                break;
            }
        }
    }

    public void reloadBookmarkDb() {
        initBookmarkDb();
    }

    public void openBook(boolean isMenu) {
        try {
            // true builds a new controller from the tab's page view. false expects the caller to
            // have built one already, as MSG_RESTORE_PAGE does.
            if (isMenu) {
                pageView = currentTab.getPageView();
                pageController = pageView.createController(currentBook, this, this);
            }
            pageView.setReaderListener(this);

            // Exact float comparison works because stored values come from the same literals in
            // setLineSpacing. Any other value falls back to type 2.
            if (ReaderSettings.getInstance().getLineSpacing() == 1.8f) {
                setLineSpacing(1);
            } else if (ReaderSettings.getInstance().getLineSpacing() == 1.2f) {
                setLineSpacing(2);
            } else if (ReaderSettings.getInstance().getLineSpacing() == 0.6f) {
                setLineSpacing(3);
            } else {
                setLineSpacing(2);
            }
            setPageMode(ReaderSettings.getInstance().getPageMode());
            // The read-aloud controls match whether the service is already running, but only above
            // API 23.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (ReadAloudService.running) {
                    ViewHelper.setViewVisibility(playControlLayout, View.VISIBLE);
                    ViewHelper.setViewVisibility(readAloudStartText, View.GONE);
                } else {
                    ViewHelper.setViewVisibility(playControlLayout, View.GONE);
                    ViewHelper.setViewVisibility(readAloudStartText, View.VISIBLE);
                }
            }
            // 仅当当前位置在记录范围内时标记为正在显示小说
            if (isMenu && ConfigPrefs.getCurrentPosition(context) <= novelTextInfos.size() - 1) {
                novelTextInfos.get(ConfigPrefs.getCurrentPosition(context)).setShowNovel(true);
            }
            novelPanel.setVisibility(View.VISIBLE);

            if (!ConfigPrefs.getWhetherHwComment(context)
                    && !ConfigPrefs.getCancelNovelDialog(context)) {
                ConfigPrefs.updateSaveFictionNum(context, 1);
            }
            if (BrowserApplication.fullScreenEnabled) {
                FullScreenUtils.enterFullScreen(context);
            }
            // These shared flags make other code treat the reader as open: the loading overlay,
            // guide, drawer and menu-hiding checks all read readerOpen.
            NovelTranscodeConfig.readerOpen = true;
            NovelTranscodeConfig.enabled = NovelTranscodeConfig.readMode = true;
            canSaveProgress = true;
            updateTheme();
            // The bookmark check uses the current tab's URL. Any failure leaves the previous
            // bookmarked value and the old label.
            String catalogueUrl = resolveCatalogueUrl(controller.getCurrentTab().getUrl());
            if (bookmarkDao == null) {
                initBookmarkDb();
            }
            try {
                bookmarked = bookmarkDao.isBookmarked(catalogueUrl);
                bookmarkText.setText(bookmarked ? "书签" : "加书签");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opening always ends with the menu shown and the guide hidden. An exception anywhere
            // above skips the rest without a message.
            setMenuVisible(1);
            NovelTranscodeTracker.tryAction(context, 1);
            hideGuide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFlipper(ViewFlipper flipper) {
        try {
            flipperView = flipper;
            // Nothing is attached until the container exists. The stored flipper is then added
            // again in onActivityCreated.
            if (flipperContainer != null && flipper != null) {
                for (int i = 0; i < flipperContainer.getChildCount(); i++) {
                    if (flipperContainer.getChildAt(i) instanceof ViewFlipper) {
                        flipperContainer.removeViewAt(i);
                    }
                }
                // Any ViewFlipper already in the container is removed before the new one is added
                // at full size.
                flipperContainer.addView(flipperView, createFullLayoutParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFlipper(ViewFlipper flipper) {
        if (flipperContainer != null) {
            flipperContainer.removeView(flipper);
        }
    }

    @Override
    public void onMiddleTapped() {
        if (autoReading) {
            toggleAutoReadDialog();
            return;
        }
        toggleMenu();
    }

    public void onVolumeKey(final int volumeFlag) {
        // Volume keys are ignored while a chapter request is outstanding. The turn is posted so it
        // runs on the handler's thread.
        if (!canSaveProgress) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pageController == null) {
                    return;
                }
                hideMenuWhileReading();
                // A flag of 1 turns backward; any other value turns forward.
                if (volumeFlag == 1) {
                    pageController.setTurnBack();
                }
                pageController.turnPage();
            }
        });
    }

    public void selectList() {
    }

    public void resumeNextChapter() {
        try {
            // Only an entry marked as showing the novel is restored: the read guide is shown, then
            // MSG_RESTORE_PAGE runs 500 ms later. A position with no entry throws, which is caught
            // and printed.
            if (novelTextInfos.get(ConfigPrefs.getCurrentPosition(context)).isShowNovel()) {
                controller.getMainController().showReadGuide();
                uiHandler.sendEmptyMessageDelayed(MSG_RESTORE_PAGE, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts instead of touching the view, so it can be called from any thread. The handler applies
     * it.
     */
    public void setGuideVisible(boolean visible) {
        Message message = new Message();
        message.what = MSG_SET_GUIDE;
        message.obj = visible;
        uiHandler.sendMessage(message);
    }

    public void removeNovelInfo(int position) {
        try {
            // Valid positions are 0 to size minus 1. Anything else, including a negative index,
            // leaves the list unchanged.
            if (novelTextInfos == null ||
                    position < 0 || position > novelTextInfos.size() - 1) {
                return;
            }
            novelTextInfos.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLayoutVisible(boolean visible) {
        if (!NovelTranscodeConfig.readerOpen && guideShown) {
            AnimUtils.animateVisibility(guideLayout, visible);
        }
    }

    /**
     * Appends an entry built with (0, false), so the next position from ConfigPrefs has an entry.
     */
    public void addEmptyNovelInfo() {
        novelTextInfos.add(new NovelTextInfo(0, false));
    }

    public void openChapter(ChapterEntity chapter) {
        // Ignored while a request is outstanding or the handler is gone. Otherwise the gate is
        // closed and the loading overlay shown before the tab is asked.
        if (canSaveProgress && uiHandler != null) {
            canSaveProgress = false;
            // the picked chapter starts the book anew when it arrives (loadBook), even the next one
            pageController.setFictionBeanList(null);
            onLoadingStatus("正在加载");
            currentTab.loadChapter(chapter);
        }
    }

    public void hideGuide() {
        if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
            guideShown = false;
            guideImageIds.clear();
            guideImageAdapter.setData(guideImageIds);
            uiHandler.removeMessages(MSG_GUIDE_NEXT_PAGE);
        }
    }

    public void closeReader(boolean isCloseReader, boolean notResume) {
        if (autoReadTimer != null) {
            autoReadTimer.cancel();
            autoReadTimer = null;
            autoReading = false;
        }
        // true only asks for confirmation through the bookmark dialog. The dialog's exit choice
        // later calls this again with false.
        if (isCloseReader) {
            showBookmarkDialog();
            return;
        }
        if (chapterAdapter != null) {
            chapterAdapter.clear();
        }

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        // The saved novel entry is cleared and the tab reset only when leaving for good
        // (notResume) and the position has an entry.
        if (currentTab != null && notResume
                && ConfigPrefs.getCurrentPosition(context) <= novelTextInfos.size() - 1) {
            novelTextInfos.get(ConfigPrefs.getCurrentPosition(context)).setShowNovel(false);
            currentTab.resetNovel();
            selectList();
        }
        novelPanel.setVisibility(View.GONE);
        DataMigrationUtils.applyDefaultStatusBar((Activity) context);
        rootLayout.setBackgroundResource(R.color.white);
        bookmarked = false;
        NovelTranscodeConfig.readerOpen = false;
        NovelTranscodeConfig.enabled = NovelTranscodeConfig.readMode = false;
        // a closed reader waits for no chapter: a chapter may be opened (the bookmark screen's pick)
        canSaveProgress = true;
        // Leaving the reader drops a pending failure, so reopening does not start with a retry
        // toast.
        if (loadFailed) {
            loadFailed = false;
        }
        if (BrowserApplication.fullScreenEnabled && notResume) {
            FullScreenUtils.exitFullScreen(context);
        }
        // The pending advance is removed first, so showGuide's fresh 2-second advance is the only
        // one queued.
        uiHandler.removeMessages(MSG_GUIDE_NEXT_PAGE);
        showGuide();
        controller.removePageViews();
        chapterAdapter.clear();
        // Every close ends with this dialog. Its feedback action sends the current chapter URL to
        // the feedback screen.
        CommentDialogs.show((Activity) context,
                "", 4, new CommentDialogs.Callback() {
                    @Override
                    public void onFeedback() {
                        Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                        intent.putExtra("recentlyurl", currentBook.getCurrentUrl());
                        startActivity(intent);
                    }
                });
    }

    public void updateTheme() {
        // Must run after initViews has bound these views. Every colour and icon is picked from
        // BrowserApplication.nightMode at call time.
        tabCountText.setText("" + controller.getTabManager().getTabCount());
        nightModeIcon.setBackgroundResource(BrowserApplication.nightMode ?
                R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
        nightModeIcon.setImageResource(BrowserApplication.nightMode ?
                R.drawable.novel_day_mode : R.drawable.novel_night_mode);
        nightModeText.setText(BrowserApplication.nightMode ? "夜间" : "日间");

        bgOption1View.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.reader_bg1_night : R.drawable.reader_bg1_day);
        bgOption2View.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.reader_bg2_night : R.drawable.reader_bg2_day);
        bgOption3View.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.reader_bg3_night : R.drawable.reader_bg3_day);
        bgOption4View.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.reader_bg4_night : R.drawable.reader_bg4_day);

        navLine.setBackgroundResource(BrowserApplication.nightMode ?
                R.color.reader_nav_line_night : R.color.color_E8E3DA);
        backToWebText.setTextColor(context.getResources().getColor(
                BrowserApplication.nightMode ?
                        R.color.reader_title_text_night : R.color.tv_title_color));
        chapterNavText.setTextColor(context.getResources().getColor(
                BrowserApplication.nightMode ?
                        R.color.reader_title_text_night : R.color.tv_title_color));
        backToWebText.setBackgroundResource(BrowserApplication.nightMode ?
                R.drawable.shape_chapterweb_back_night : R.drawable.shape_chapterweb_back);
        chapterNavText.setBackgroundResource(!BrowserApplication.nightMode ?
                R.drawable.shape_chapterweb_back : R.drawable.shape_chapterweb_back_night);
        currentChapterText.setTextColor(context.getResources().getColor(
                BrowserApplication.nightMode ?
                        R.color.fiction_frame_tx1_n : R.color.tv_title_color));
        chapterSortText.setTextColor(context.getResources().getColor(
                !BrowserApplication.nightMode ?
                        R.color.tv_title_color : R.color.reader_title_text_night));
        if (isAscending) {
            ViewHelper.setImageResource(sortIcon, BrowserApplication.nightMode ?
                    R.drawable.read_catalogue_night_reverse : R.drawable.read_catalogue_day_reverse);
        } else {
            ViewHelper.setImageResource(sortIcon, BrowserApplication.nightMode ?
                    R.drawable.read_catalogue_night_positive : R.drawable.read_catalogue_day_positive);
        }
        // The background is applied again so the page and status bar follow the new mode.
        setPageBackground(ReaderSettings.getInstance().getBackground());
        updateTextColors();
    }

    private void updateTextColors() {
        // Colours the catalogue's loading and error texts to match the mode.
        int color = BrowserApplication.nightMode ?
                context.getResources().getColor(R.color.reader_hint_text_night) :
                context.getResources().getColor(R.color.reader_hint_text_day);
        loadingNavText.setTextColor(color);
        emptyCatalogueButton.setTextColor(color);
        catalogueErrorText.setTextColor(color);
    }

    public void stopAndExit() {
        // Stops the service before exiting so reading does not continue after the reader closes.
        if (ReadAloudService.running) {
            ReadAloudService.stopService(getActivity());
        }
        exitReader();
    }

    void exitReader() {
        try {
            // The URL is recorded before closing. A failure there is printed and does not stop the
            // close.
            UrlUtils.recordUrl(context, ActivityStateUtil.normalizeUrl(currentTab.getUrl()), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeReader(false, true);
    }

    public void showBookmarkDialog() {
        // With a bookmark and the home page shown, the reader exits at once without asking.
        if (bookmarked && BrowserApplication.homePageShown) {
            exitReader();
            return;
        }
        // The dialog text depends on whether a bookmark exists. Saving from the dialog does not
        // exit; it only dismisses.
        if (bookmarked) {
            exitDialog.setMessage(context.getString(R.string.fiction_dialog_tv1));
            exitDialog.setConfirmText(context.getString(R.string.fiction_dialog_ok1), BrowserApplication.nightMode);
        } else {
            exitDialog.setMessage(context.getString(R.string.fiction_dialog_tv2));
            exitDialog.setConfirmText(context.getString(R.string.fiction_dialog_ok2), BrowserApplication.nightMode);
        }
        exitDialog.setExitListener(new ExitConfirmDialog.ExitDialogListener() {
            @Override
            public void onExit() {
                if (ReadAloudService.running) {
                    ReadAloudService.stopService(getActivity());
                }
                ViewHelper.setViewVisibility(loadingLayout, View.GONE);
                exitReader();
                exitDialog.dismiss();
            }

            @Override
            public void onSaveBookmark() {
                if (!bookmarked) {
                    saveBookmark();
                    if (bookmarked) {
                        Toast.makeText(context, "已成功添加书签", Toast.LENGTH_LONG).show();
                        bookmarkText.setText("书签");
                    }
                }
                exitDialog.dismiss();
            }
        });
        // The menu is shown together with the dialog.
        exitDialog.show();
        setMenuVisible(1);
    }

    public void handleMediaButton(String buttonType) {
        // Reset state when service is not running.
        if (!ReadAloudService.running) {
            // With no running service, any button starts reading through the default branch below.
            readAloudStatus = ReadAloudService.Status.STOP;
            ReadAloudRouter.useMediaVolumeKeys(getActivity());
        }

        switch (readAloudStatus) {
            // While paused, next skips ahead and resumes, play resumes, and previous seeks and
            // resumes the earlier part.
            case PAUSE: {
                if (buttonType.equals("mediaBtnNext")) {
                    if (pageController != null) {
                        pageController.skipToNext();
                    }
                    ReadAloudService.resumeService(getActivity());
                } else if (buttonType.equals("mediaBtnPlay")) {
                    ReadAloudService.resumeService(getActivity());
                } else if (buttonType.equals("mediaBtnPrev")) {
                    ReadAloudService.seekBy(getContext(), 361);
                    ReadAloudService.resumePrevious(getActivity());
                }
                break;
            }
            // While playing, next turns the page for reading, play pauses, and previous seeks and
            // plays the earlier part.
            case PLAY: {
                if (buttonType.equals("mediaBtnNext")) {
                    if (pageController != null) {
                        pageController.turnToNextForReadAloud();
                    }
                } else if (buttonType.equals("mediaBtnPlay")) {
                    ReadAloudService.pauseService(getActivity());
                } else if (buttonType.equals("mediaBtnPrev")) {
                    ReadAloudService.seekBy(getContext(), 10);
                    ReadAloudService.playPrevious(getActivity());
                }
                break;
            }
            default:
                startReadAloud();
                break;
        }
    }

    class JsBridge {
        /**
         * These methods are called from the page's script on a WebView background thread, so
         * anything touching views goes through uiHandler.
         */
        @JavascriptInterface
        public void reloadNextChapter() {
            currentTab.reloadNextChapter();
        }

        /**
         * The URL is UTF-8 URL-encoded and appended to the stats base URL. Any encoding or
         * reporting failure is only printed.
         */
        @JavascriptInterface
        public void sendTranscodeWordless(String url) {
            try {
                StatsReporter.report(context,
                        ActivityStateUtil.statsBaseUrl + "transcodewordless?url=" +
                                URLEncoder.encode(url, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setMenuInfo(String menuInfo) {
            Message msg = new Message();
            msg.obj = menuInfo;
            msg.what = MSG_CATALOGUE;
            // Example: the first answer moves 0 to 1 and is shown. A second answer before that one
            // is handled finds 1 and moves to 2, which shows the failure view.
            catalogueLoadState = catalogueLoadState == 0 ? 1 : 2;
            uiHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void loadNextpage() {
        }
    }

    public void openSettings() {
        // Behaves the same as tapping the settings button, so the settings panel opens.
        onClick(getView().findViewById(R.id.rl_bottom_category));
    }

    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
        // Registering the callback also shows the guide, unless the reader is already open.
        showGuide();
    }

    private void hideMenuWhileReading() {
        // Does nothing when the reader is closed or auto-reading, so page touches cannot close
        // those screens.
        if (!NovelTranscodeConfig.readerOpen || autoReading) {
            return;
        }
        // Closes the menu only when a toolbar or settings panel is up and the exit dialog is not
        // showing.
        boolean visible = toolbarLayout.getVisibility() == View.VISIBLE ||
                settingPanel.getVisibility() == View.VISIBLE;
        if (visible && !exitDialog.isShowing()) {
            setMenuVisible(0);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!BrowserApplication.adsEnabled && isVisible() && !NovelTranscodeConfig.readerOpen) {
            FullScreenUtils.exitFullScreen(context);
        }
        // A session paused by onPause has a null timer but autoReading still true, so paging
        // starts again here.
        if (autoReading && autoReadTimer == null) {
            startAutoPageTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer stops while the fragment is paused, and the auto-read panel is shown so the
        // session is seen as paused.
        if (autoReading) {
            if (autoReadTimer != null) {
                autoReadTimer.cancel();
                autoReadTimer = null;
            }
            autoReadMenu.show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container must be found before anything calls addFlipper, and initViews must run
        // before the host updates the bars.
        flipperContainer = view.findViewById(R.id.fictionFrameLayout);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initViews(view);
        // The theme listener is global in ServiceRegistry. Registering it here replaces any
        // earlier one, and this fragment's listener acts only while the reader is open.
        controller.updateBarsForCurrentTab();
        // the open reader re-themes itself when the menus switch day/night (opening it re-themes too)
        ServiceRegistry.getInstance().setThemeChangeListener(() -> {
            if (NovelTranscodeConfig.readerOpen) {
                updateTheme();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every hide and show: the main layout is reset, and showing also refreshes the
        // title while hiding closes the keyboard.
        controller.setMainLayoutVisible(0);
        if (!hidden) {
            controller.updateTitleFromCurrentPage();
        } else {
            controller.hideKeyboard();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches a flipper that addFlipper stored before the container existed.
        if (flipperView != null) {
            flipperContainer.addView(flipperView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only result code 5001 re-reads whether the book is bookmarked. Other results leave the
        // flag alone.
        if (resultCode == 5001) {
            try {
                String catalogueUrl = resolveCatalogueUrl(controller.getCurrentTab().getUrl());
                bookmarked = bookmarkDao.isBookmarked(catalogueUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With a bookmark, the button opens the bookmark screen on tab position 1. Without one
            // it saves, and the toast and label change only if saving worked.
            case R.id.bottom_bookmark: {
                if (bookmarked) {
                    Intent intent = new Intent();
                    intent.putExtra("position", 1);
                    intent.setClass(context, BookmarkHistoryActivity.class);
                    ((BrowserActivity) context).startActivityForResult(intent, 0);
                } else {
                    saveBookmark();
                    if (bookmarked) {
                        Toast.makeText(context, "已成功添加书签", Toast.LENGTH_LONG).show();
                        bookmarkText.setText("书签");
                    }
                }
                break;
            }
            case R.id.rl_novel_bottom: {
                controller.setBarsHiddenWithBottomBar(true);
                break;
            }
            // Stops reading and resets the controls. The start entry comes back only if the
            // settings row is visible.
            case R.id.imCancel: {
                ViewHelper.setViewVisibility(playControlLayout, View.GONE);
                ViewHelper.setViewVisibility(readAloudStopView, View.GONE);
                if (settingsLayout.getVisibility() == View.VISIBLE) {
                    ViewHelper.setViewVisibility(readAloudStartText, View.VISIBLE);
                }
                ViewHelper.setImageResource(readAloudPlayIcon, R.drawable.read_aloud_pause);
                ReadAloudService.stopService(getContext());
                break;
            }
            case R.id.imPlayStop: {
                handleMediaButton("mediaBtnPlay");
                break;
            }
            case R.id.ll_guide: {
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                break;
            }
            // Nothing happens with an empty list. Otherwise the order flips, pull-to-refresh is
            // enabled only for descending, and the list scrolls to the current chapter (the last
            // match wins).
            case R.id.ll_chapter_sort: {
                if (chapterAdapter.getChapters() == null || chapterAdapter.getChapters().size() == 0) {
                    return;
                }
                if (isAscending) {
                    ViewHelper.setImageResource(sortIcon,
                            BrowserApplication.nightMode ? R.drawable.read_catalogue_night_reverse : R.drawable.read_catalogue_day_reverse);
                    TextViewUtils.setTextSafely(chapterSortText, "倒序排序");
                    isAscending = false;
                    catalogueRefreshLayout.setEnableRefresh(true);
                } else {
                    ViewHelper.setImageResource(sortIcon,
                            BrowserApplication.nightMode ? R.drawable.read_catalogue_night_positive : R.drawable.read_catalogue_day_positive);
                    TextViewUtils.setTextSafely(chapterSortText, "正序排序");
                    isAscending = true;
                    catalogueRefreshLayout.setEnableRefresh(false);
                }
                chapterAdapter.reverseOrder();
                for (int i = 0; i < chapterAdapter.getChapters().size(); i++) {
                    if (chapterAdapter.getChapters().get(i).getLink().equals(currentBook.getCurrentUrl())) {
                        chapterRecycler.scrollToPosition(i);
                    }
                }
                chapterAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.rl_bottom_nightmode: {
                // The browser_model preference holds day or night. commit writes it before the
                // rest of the step, and a value that is neither leaves nightMode unchanged while
                // the theme is still applied again.
                if ("day".equals(prefs.getString("browser_model", "day"))) {
                    prefs.edit().putString("browser_model", "night").commit();
                    BrowserApplication.nightMode = true;
                    ActivityStateUtil.trackClick(context, "novel_daymode");
                } else if ("night".equals(prefs.getString("browser_model", "day"))) {
                    prefs.edit().putString("browser_model", "day").commit();
                    BrowserApplication.nightMode = false;
                    ActivityStateUtil.trackClick(context, "novel_nightmode");
                }
                nightModeIcon.setBackgroundResource(BrowserApplication.nightMode ?
                        R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
                nightModeIcon.setImageResource(BrowserApplication.nightMode ?
                        R.drawable.novel_day_mode : R.drawable.novel_night_mode);
                nightModeText.setText(BrowserApplication.nightMode ? "夜间" : "日间");
                // This reaches the listener registered in onViewCreated, which re-themes the open
                // reader, and then the host applies the mode.
                ServiceRegistry.getInstance().getThemeChangeListener().onAction();
                controller.getMainController().applyThemeMode(prefs.getString("browser_model", "day"));
                ReaderSettings.getInstance().save();
                pageView.setBackground(ReaderSettings.getInstance().getBackgroundDrawable(getActivity()));
                loadingLayout.setBackground(ReaderSettings.getInstance().getBackgroundDrawable(getActivity()));
                DataMigrationUtils.applyStatusBarMode((Activity) context, ReaderSettings.getInstance().getBackgroundColor());
                if (pageController != null) {
                    pageController.refreshTheme();
                }
                break;
            }
            case R.id.rl_bottom_addlabel: {
                if (ReadAloudService.running) {
                    ReadAloudService.stopService(getActivity());
                }
                NovelTranscodeConfig.setLabelSaved(context, true);
                int currentPosition = ConfigPrefs.getCurrentPosition(context);
                // The controller's chapters and positions are saved at the current position before
                // the new tab opens, so MSG_RESTORE_PAGE can restore them later.
                novelTextInfos.get(currentPosition).setFictionBeanList(pageController.getFictionBeanList());
                novelTextInfos.get(currentPosition).setCurChapterPos(pageController.getCurChapterPos());
                novelTextInfos.get(currentPosition).setCurPagePos(pageController.getCurPagePos());
                controller.getMainController().openNewTab();
                ActivityStateUtil.trackClick(context, "novel_label");
                break;
            }
            // Hides the toolbar, settings row, comment button and read-aloud entry, then shows the
            // settings panel.
            case R.id.rl_bottom_category:
                settingsLayout.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                readAloudStartText.setVisibility(View.GONE);
                AnimUtils.animateVisibility(settingPanel, true);
                ActivityStateUtil.trackClick(context, "novel_setting");
                break;
            // Auto reading and read-aloud do not run together, so a running service is stopped
            // before the auto-read panel opens.
            case R.id.tv_page_mode_hint: {
                if (ReadAloudService.running) {
                    ReadAloudService.stopService(getActivity());
                    ViewHelper.setViewVisibility(playControlLayout, View.GONE);
                    ViewHelper.setViewVisibility(readAloudStopView, View.GONE);
                    ViewHelper.setImageResource(readAloudPlayIcon, R.drawable.read_aloud_pause);
                }
                ViewHelper.setViewVisibility(settingPanel, View.GONE);
                autoReadMenu.show();
                DataMigrationUtils.showCustomToast((Activity) context, "已开启自动阅读");
                ActivityStateUtil.trackClick(context, "novel_autoreading");
                break;
            }
            case R.id.iv_ststle5: {
                setPageMode(4);
                break;
            }
            case R.id.iv_ststle4: {
                setPageMode(3);
                break;
            }
            case R.id.iv_ststle1: {
                setPageMode(0);
                break;
            }
            case R.id.iv_ststle3: {
                setPageMode(2);
                break;
            }
            case R.id.iv_ststle2: {
                setPageMode(1);
                break;
            }
            case R.id.ll_frame_bg1: {
                setPageBackground(1);
                break;
            }
            case R.id.ll_frame_bg2: {
                setPageBackground(2);
                break;
            }
            case R.id.ll_frame_bg3: {
                setPageBackground(3);
                break;
            }
            case R.id.ll_frame_bg4: {
                setPageBackground(4);
                break;
            }
            // Hides the bar now instead of waiting for its 3-second timer.
            case R.id.id_read_bar: {
                Message message = new Message();
                message.what = MSG_HIDE_READ_ALOUD;
                uiHandler.sendMessage(message);
                break;
            }
            case R.id.tv_catalogure_empty:
                // With the refresh label it reloads the catalogue under a 5-second timeout. Any
                // other label falls through to the back-to-web case below.
                if (emptyCatalogueButton.getText().toString().contains("刷新")) {
                    ViewHelper.setViewVisibility(catalogueLoadingLayout, View.VISIBLE);
                    ViewHelper.setViewVisibility(catalogueLoadedLayout, View.GONE);
                    chapterAdapter.setCatalogueUrl(currentBook.getCatalogUrl());
                    Message message = new Message();
                    message.what = MSG_CATALOGUE;
                    uiHandler.sendMessageDelayed(message, 5000);
                    catalogueWebView.loadUrl(currentBook.getCatalogUrl());
                    return;
                }
                // 其余情况与返回网页目录相同
            case R.id.tv_back_web: {
                // Closes the reader, then loads the book's catalogue URL in the tab. A failed load
                // is printed and the click is still tracked.
                exitReader();
                drawerLayout.closeDrawer(Gravity.LEFT);
                try {
                    currentTab.loadUrl(currentBook.getCatalogUrl(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityStateUtil.trackClick(context, "novel_back_webpage");
                break;
            }
            case R.id.tv_chapter_nav: {
                if (selectList.size() == 0) {
                    return;
                }
                // A picked entry loads in the hidden WebView, and its answer arrives through the
                // bridge like any catalogue page. No timeout is queued on this path.
                ChapterPickerDialog.show(getActivity(), selectList, new ChapterPickerDialog.ChapterPickListener() {
                    @Override
                    public void onChapterPicked(ChapterEntity chapter) {
                        catalogueWebView.loadUrl(chapter.getLink());
                    }
                });
                break;
            }
            case R.id.ll_frame_sizeup: {
                // Nothing changes unless the quick network check passes; the same check guards the
                // spacing and size-down options.
                if (!ActivityStateUtil.isNetAvailableFast(context)) {
                    return;
                }
                // Steps of 2 up to 40. For example, 38 becomes 40, while 40 would become 42 and is
                // refused with a toast.
                int currentSize = ReaderSettings.getInstance().getFontSize() + 2;
                if (currentSize > 40) {
                    Toast.makeText(context, "超出调整范围了", Toast.LENGTH_SHORT).show();
                } else {
                    setFontSize(currentSize);
                }
                break;
            }
            case R.id.ll_linespacing1: {
                if (!ActivityStateUtil.isNetAvailableFast(context)) {
                    return;
                }
                setLineSpacing(1);
                break;
            }
            case R.id.ll_linespacing3: {
                if (!ActivityStateUtil.isNetAvailableFast(context)) {
                    return;
                }
                setLineSpacing(3);
                break;
            }
            case R.id.ll_linespacing2: {
                if (!ActivityStateUtil.isNetAvailableFast(context)) {
                    return;
                }
                setLineSpacing(2);
                break;
            }
            case R.id.rl_bottom_menu: {
                // Opening the catalogue ends any auto-reading session.
                if (autoReadTimer != null && autoReading) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                    autoReading = false;
                }
                ActivityStateUtil.trackClick(context, "novel_catalogue");
                // Without a catalogue URL only a toast is shown and the drawer stays shut.
                if (TextUtils.isEmpty(currentBook.getCatalogUrl())) {
                    DataMigrationUtils.showCustomToast((Activity) context, "未解析到目录");
                    return;
                }
                DataMigrationUtils.applyStatusBarMode((Activity) context,
                        Color.parseColor(BrowserApplication.nightMode ? "#0f1217" : "#FBF6EC"));
                drawerLayout.openDrawer(Gravity.LEFT);
                chapterAdapter.setCurrentUrl(currentBook.getCurrentUrl());
                chapterAdapter.setCurrentTitle(currentBook.getTitle());
                chapterAdapter.refreshList();
                // The catalogue loads again when the list is empty or was loaded for another
                // catalogue URL. The state goes to 0 and a 20-second timeout is queued before
                // loading.
                if (chapterAdapter.getChapters() == null
                        || chapterAdapter.getChapters().size() == 0 ||
                        !chapterAdapter.getCatalogueUrl()
                                .equals(currentBook.getCatalogUrl())) {
                    ViewHelper.loadImageResource(loadingChapterIcon,
                            BrowserApplication.appContext, R.drawable.reader_loading);
                    ViewHelper.setViewVisibility(catalogueLoadingLayout, View.VISIBLE);
                    ViewHelper.setViewVisibility(catalogueLoadedLayout, View.GONE);
                    chapterAdapter.setCatalogueUrl(currentBook.getCatalogUrl());
                    catalogueLoadState = 0;
                    Message message = new Message();
                    message.what = MSG_CATALOGUE;
                    uiHandler.sendMessageDelayed(message, 20000);
                    catalogueWebView.loadUrl(currentBook.getCatalogUrl());
                } else {
                    // A catalogue already loaded is reused, scrolled to the chapter being read
                    // when its link matches exactly.
                    for (int i = 0; i < chapterAdapter.getChapters().size(); i++) {
                        if (chapterAdapter.getChapters().get(i).getLink()
                                .equals(currentBook.getCurrentUrl())) {
                            chapterRecycler.scrollToPosition(i);
                            chapterAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    chapterAdapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.ll_frame_sizedown: {
                if (!ActivityStateUtil.isNetAvailableFast(context)) {
                    return;
                }
                // Steps of 2 down to 14. For example, 14 would become 12 and is refused with a
                // toast.
                int currentSize = ReaderSettings.getInstance().getFontSize() - 2;
                if (currentSize < 14) {
                    Toast.makeText(context, "超出调整范围了", Toast.LENGTH_SHORT).show();
                } else {
                    setFontSize(currentSize);
                }
                break;
            }
            case R.id.tv_read_aloud: {
                // Both refusals show the same toast text: one when reading is already running, one
                // when no controller exists yet.
                if (ReadAloudService.running) {
                    Toast.makeText(context, "朗读正在运行,不能自动翻页", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pageController == null) {
                    Toast.makeText(context, "朗读正在运行,不能自动翻页", Toast.LENGTH_SHORT).show();
                    return;
                }
                ViewHelper.setViewVisibility(playControlLayout, View.VISIBLE);
                ViewHelper.setViewVisibility(readAloudStartText, View.GONE);
                handleMediaButton("mediaBtnPlay");
                break;
            }
            // The soft input is set to pan first, then the comment dialog opens for the current
            // chapter URL.
            case R.id.tv_bottom_comment: {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                CommentDialogs.showComment((Activity) context, currentBook.getCurrentUrl());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Throws if no controller exists yet. saveBookmark catches that, and MSG_SHOW_BOOK calls this
     * only after checking the controller.
     */
    @Override
    public List<FictionBean> getFictionBeans() {
        return pageController.getFictionBeanList();
    }

    /**
     * Entry point for each chapter the tab parses. The tab is replaced only when one is given, and
     * the rest of the work is posted as MSG_SHOW_BOOK so it runs on the handler's thread.
     */
    public void loadBook(FictionBean bean, Handler handler, Tab tab) {
        if (tab != null) {
            currentTab = tab;
        }
        this.currentBook = bean;
        Message message = new Message();
        message.what = MSG_SHOW_BOOK;
        uiHandler.sendMessage(message);
    }
}
