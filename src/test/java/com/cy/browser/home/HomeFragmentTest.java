/*
 * Robolectric tests of the start page shown in a browser tab: the date and lunar-date header,
 * shortcut grids paged twenty cells at a time, the fixed tiles, the label editor reached by a long
 * press, the weather block with its city chooser, and night mode. start() brings up the browser
 * against a server that answers the weather for the default city and for 杭州. The helpers find the
 * current tab's home fragment by its tag and locate a pager page by the id of its first cell. Taps
 * and presses are dispatched straight to views, and the main looper is idled after each so their
 * effects land.
 */
package com.cy.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.ChoiceCityActivity;
import com.cy.browser.Host;
import com.cy.browser.R;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.db.AppInitializer;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.cy.browser.entity.ContentEntity;
import com.cy.browser.entity.WeatherInfo;
import com.cy.browser.utils.LunarCalendar;
import com.cy.browser.view.mainlable.activity.LableActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * One day of weather for 北京. Its pm25 of 75 and its date's "实时：5℃)" part are the two pieces
     * start() rewrites for the second city.
     */
    private static final String WEATHER = "{\"status\":\"success\",\"results\":[{\"currentCity\":\"北京\",\"pm25\":75,"
            + "\"weather_data\":[{\"date\":\"周一 (实时：5℃)\",\"weather\":\"晴\",\"dayPictureUrl\":\"http://w/day/qing.png\","
            + "\"nightPictureUrl\":\"http://w/night/qing.png\",\"temperature\":\"8 ~ -3℃\"}]}]}";
    private BrowserActivity browser;
    private server.AppServer server;

    @After
    public void tearDown() {
        // nightMode is a static flag and outlives the test, so it is turned back off for the tests
        // that follow.
        BrowserApplication.nightMode = false;
        Host.resetGlide();
    }

    /** The browser, its server answering the weather (for 杭州: a heavier air, a notice with no text after its colon). */
    private Host start() {
        // The 杭州 section is the same JSON with every "75" replaced by "320" and "实时：5℃)" cut down
        // to "实时：". The page should therefore show "严重320" and an empty notice for that city,
        // against "良75" and "5℃" for 北京.
        server = Host.appServer(Host.CONFIG + "== weather\n" + WEATHER + "\n== weather 杭州\n"
                + WEATHER.replace("75", "320").replace("实时：5℃)", "实时：") + "\n");
        Host host = new Host();
        browser = host.startBrowser();
        return host;
    }

    private Tab tab() {
        return Host.currentTab(browser);
    }

    private View home() {
        // The home fragment is tagged "home" plus the current tab's hashCode, so this returns the
        // view of the tab in front. It fails with a null if that fragment has no view yet.
        return browser.getSupportFragmentManager().findFragmentByTag("home" + tab().hashCode()).getView();
    }

    private String text(int id) {
        return ((TextView) home().findViewById(id)).getText().toString();
    }

    /** The shortcut page n as the pager holds it. */
    private GridView page(int n) {
        // The pager keeps only some pages as children, and not in page order. A page is therefore
        // matched by its first cell's id, which the test expects to count across pages: page 2
        // starts at id 40.
        ViewPager pager = home().findViewById(R.id.view_pagerr);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getAdapter().getItemId(0) == n * 20) {
                return grid;
            }
        }
        // Reached when page n is not built, for instance because it is too far from the current
        // item. This is why the stored-sites test moves the pager to page 2 first.
        throw new AssertionError("no page " + n);
    }

    private static void tap(GridView grid, int position) {
        // The position doubles as a child index, which holds only while the grid is unscrolled and
        // its first child is item 0.
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        Host.idle();
    }

    /** A finger held on a point of the view past the long-press time, then lifted at (toX, y). */
    private static void longPress(View view, float x, float y, float toX) {
        // Both later events are stamped relative to the down time: the move at +1000 ms and the
        // lift at +1100 ms. Idling the main looper for a second between them lets the long-press
        // timer fire while the finger is still down. Passing toX equal to x gives a plain hold
        // with no drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, y, 0));
        Host.idle();
    }

    private static String cellTitle(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.top_site_title)).getText().toString();
    }

    @Test
    public void shortcutTapLoadsSiteAndHeaderShowsDateAndLunarDate() {
        start();
        Calendar today = Calendar.getInstance();
        // Both expected values are computed from the clock at run time, in the same form the
        // header uses.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(R.id.txt_solar_date));
        assertEquals("农历" + new LunarCalendar(today), text(R.id.txt_snap));
        // the fallback site list (nothing stored yet) and its "添加" entry fill one page
        GridView first = page(0);
        // Twenty cells means the nineteen fallback sites fill the page with the "添加" entry as the
        // twentieth, at position 19.
        assertEquals(20, first.getChildCount());
        assertEquals("百度", cellTitle(first, 0));
        assertEquals("添加", cellTitle(first, 19));
        tap(first, 1);
        assertEquals("https://wap.sogou.com/?bid=YOUR_SOGOU_BID", shadowOf(tab().getWebView()).getLastLoadedUrl());
        // The tap loads the second fallback site's URL in the same tab, and the tab stops being
        // its home page.
        assertTrue(!tab().isHomePage());
    }

    @Test
    public void fixedTilesLoadTheirSites() {
        start();
        GridView top = home().findViewById(R.id.grid_top);
        assertEquals("汽车之家", ((TextView) top.getChildAt(0).findViewById(R.id.fixed_grid_item_title)).getText().toString());
        tap(top, 1);
        assertEquals("https://m.suning.com/", tab().getUrl());
        // Going back returns the tab to the start page, so the news block can be tapped on the
        // same home view.
        tab().goBack();
        Host.idle();
        home().findViewById(R.id.rlt_news).performClick();
        Host.idle();
        assertEquals("http://wap.gamersky.com/news/", tab().getUrl());
    }

    @Test
    public void storedSitesSplitIntoPagesOfTwenty() {
        Host host = new Host();
        host.launch(null).agreement(true).storage(true);
        PageDao dao = new PageDao(DatabaseHelper.getInstance().getDatabase(), RuntimeEnvironment.getApplication());
        // Sites are stored with order values 1 to 41. The page then holds 42 cells with "添加",
        // split 20, 20 and 2, and the last page holds site40 and "添加".
        for (int i = 0; i < 41; i++) {
            dao.insertSite("site" + i, "http://127.0.0.1:9/" + i, "k" + i, "", i + 1);
        }
        browser = (BrowserActivity) host.startNext();
        ViewPager pager = home().findViewById(R.id.view_pagerr);
        // 41 sites and "添加": pages of 20, 20 and 2, one dot each
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) home().findViewById(R.id.llt_pageIndicator)).getChildCount());
        // Selecting page 2 makes the pager build it, so page(2) can find it among the children.
        pager.setCurrentItem(2);
        Host.idle();
        GridView last = page(2);
        assertEquals(2, last.getChildCount());
        assertEquals("添加", cellTitle(last, 1));
        tap(last, 0);
        assertEquals("http://127.0.0.1:9/40", tab().getUrl());
    }

    @Test
    public void longPressOpensLabelEditorWhoseSavedOrderThePageShows() {
        Host host = start();
        GridView first = page(0);
        View cell = first.getChildAt(2);
        // Holds five pixels inside the third cell's corner with no movement. The editor is opened
        // with index "0" as a string extra and the page size 20 as an int.
        longPress(first, cell.getLeft() + 5, cell.getTop() + 5, cell.getLeft() + 5);
        Activity editor = host.startNext();
        assertTrue(editor instanceof LableActivity);
        assertEquals("0", editor.getIntent().getStringExtra("index"));
        assertEquals(20, editor.getIntent().getIntExtra("size", 0));
        // back leaves the stored order as it was
        editor.onBackPressed();
        Host.deliverResult(browser, editor);
        PageDao dao = new PageDao(DatabaseHelper.getInstance().getDatabase(), browser);
        assertEquals("百度", dao.getAll().get(0).getTitle());

        // with the store unreadable (storage gone), the editor opens empty and saving still answers
        DatabaseHelper.setInitializer(new AppInitializer(browser) {
            @Override
            public String getDatabasePath() {
                return browser.getCacheDir().getPath();
            }
        });
        longPress(first, cell.getLeft() + 5, cell.getTop() + 5, cell.getLeft() + 5);
        editor = host.startNext();
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.container)).getChildCount());
        editor.findViewById(R.id.save).performClick();
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Host.deliverResult(browser, editor);
        // The default initializer is restored before the next press, so the editor reads the
        // stored labels again.
        DatabaseHelper.setInitializer(new AppInitializer(browser));

        // The grid is fetched again after the result delivery. The old cell's coordinates are
        // reused on the assumption that the layout is unchanged.
        first = page(0);
        longPress(first, cell.getLeft() + 5, cell.getTop() + 5, cell.getLeft() + 5);
        editor = host.startNext();
        ViewGroup labels = editor.findViewById(R.id.container);
        View a = labels.getChildAt(0), b = labels.getChildAt(1);
        // drag the first label onto the second, then save
        longPress(labels, a.getLeft() + a.getWidth() / 2f, a.getHeight() / 2f, b.getLeft() + b.getWidth() / 2f);
        editor.findViewById(R.id.save).performClick();
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result carries the page index as an int, although the request sent it as the string
        // "0".
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("index", -1));
        Host.deliverResult(browser, editor);
        List<ContentEntity> saved = dao.getAll();
        assertEquals("搜狗", saved.get(0).getTitle());
        assertEquals("百度", saved.get(1).getTitle());
        // The saved list has nineteen entries, so the "添加" cell is not stored with the sites.
        assertEquals(19, saved.size());
        assertEquals("搜狗", cellTitle(page(0), 0));
        assertEquals("百度", cellTitle(page(0), 1));
    }

    @Test
    public void weatherFromServerAndChosenCity() {
        Host host = start();
        // The weather arrives on its own after start-up, so the asserts wait until the temperature
        // text is filled.
        Host.waitFor(() -> !text(R.id.txt_temp).isEmpty());
        assertEquals("8 ~ -3℃", text(R.id.txt_temp));
        assertEquals("北京", text(R.id.txt_city));
        assertEquals("良75", text(R.id.txt_air_quality));
        // The "良" level for pm25 75 is drawn in #1bbe00.
        assertEquals(Color.parseColor("#1bbe00"), ((TextView) home().findViewById(R.id.txt_air_quality)).getCurrentTextColor());
        // The notice shows what follows "实时：" in the date with the closing parenthesis dropped:
        // "周一 (实时：5℃)" gives "5℃".
        assertEquals("5℃", text(R.id.txt_news_title));
        assertEquals(View.GONE, home().findViewById(R.id.txt_weather_loading).getVisibility());
        // the parsed record the page was given
        WeatherInfo info = Host.presenter(browser).getWeatherInfo();
        assertEquals("晴", info.description);
        assertEquals("http://w/day/qing.png", info.dayIconUrl);
        assertEquals("http://w/night/qing.png", info.nightIconUrl);
        assertEquals("北京", info.city);

        home().findViewById(R.id.llt_city).performClick();
        Host.idle();
        Activity choice = host.startNext();
        assertTrue(choice instanceof ChoiceCityActivity);
        GridView cities = choice.findViewById(R.id.grid_hot_city);
        // The seventh hot city is 杭州, as the wait below confirms. Choosing it finishes the chooser
        // with RESULT_OK, and the result is then handed back to the browser.
        tap(cities, 6);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        Host.deliverResult(browser, choice);
        Host.waitFor(() -> text(R.id.txt_city).equals("杭州"));
        assertEquals("严重320", text(R.id.txt_air_quality));
        assertEquals("", text(R.id.txt_news_title));
        // The fetch for the chosen city sends its name URI-encoded and an empty area.
        assertTrue(server.requests().contains("/AppSettings.ashx?type=19&city=" + Uri.encode("杭州") + "&area="));
    }

    @Test
    public void nightModeRethemesStartPage() {
        Host host = start();
        // The menu's day/night item turns night mode on.
        host.menu(R.id.ll_menu_day);
        assertTrue(BrowserApplication.nightMode);
        // In night mode the title block is drawn at 0.6 alpha, and both the shortcut and
        // fixed-tile titles turn #999999.
        assertEquals(0.6f, home().findViewById(R.id.llt_title).getAlpha(), 0.01);
        assertEquals(Color.parseColor("#999999"), ((TextView) page(0).getChildAt(0).findViewById(R.id.top_site_title)).getCurrentTextColor());
        GridView top = home().findViewById(R.id.grid_top);
        assertEquals(Color.parseColor("#999999"), ((TextView) top.getChildAt(0).findViewById(R.id.fixed_grid_item_title)).getCurrentTextColor());
    }
}
