/*
 * Builds and drives the browser's home screen. On view creation it reads site tables from the
 * SQLite database, plus a built-in default list, into several grids, and lays the controller's
 * site list out as 20-item GridView pages in a ViewPager with a dot indicator; weather, date and
 * hotline panels are filled alongside. Taps on grids and header views end in loadUrl, which
 * forwards to the host activity's UrlLoadListener. The pager is rebuilt through reloadItems,
 * refreshPages and refreshOnShow, which recompute pageCount and copy it into AppConfig.pageCount.
 * A sticky EventBus String event marks the pages stale and rebuilds them, and newInstance must set
 * the static controller and tab first.
 */
package com.cy.browser.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cy.browser.BrowserApplication;
import com.cy.browser.ChoiceCityActivity;
import com.cy.browser.adapter.FixedGridViewAdapter;
import com.cy.browser.adapter.GridViewAdapter;
import com.cy.browser.adapter.IfengNwesAdp;
import com.cy.browser.adapter.PageAdapter;
import com.cy.browser.adapter.SerGridViewAdapter;
import com.cy.browser.adapter.SortGridViewAdapter;
import com.cy.browser.adapter.TelGridViewAdapter;
import com.cy.browser.core.controller.BrowserView;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.cy.browser.entity.ContentEntity;
import com.cy.browser.entity.WeatherInfo;
import com.cy.browser.push.PushUtils;
import com.cy.browser.FullScreenUtils;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigBean;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.utils.HotlineItem;
import com.cy.browser.utils.LunarCalendar;
import com.cy.browser.utils.NewsItem;
import com.cy.browser.view.AutoHeightViewpager;
import com.cy.browser.view.mainlable.activity.LableActivity;
import com.tormetra.publiccode.util.ActivityStateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.cy.browser.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static and shared by every instance: each newInstance call overwrites it, so all
     * HomeFragments use the controller passed most recently.
     */
    private static BrowserView browserController;
    /**
     * Passed to updateTabCount each time the fragment is shown again.
     */
    private static Tab currentTab;
    private LayoutInflater layoutInflater;
    private RelativeLayout gridContainer;

    /**
     * Number of pager pages, ceil(items.size() / pageSize). For example 41 items with pageSize 20
     * give 3 pages, and 0 items give 0.
     */
    private int pageCount;
    /**
     * Items per pager page. It also turns an in-page grid position into an index into items, and
     * is passed to each GridViewAdapter and to LableActivity.
     */
    private int pageSize = 20;
    /**
     * Index of the page the pager shows. The page grids' click handlers read it at tap time to
     * find the tapped item, and onPageSelected keeps it current.
     */
    private int currentPage = 0;
    /**
     * Set by requestLabelRefresh and by refreshPages on an empty list. reloadItems and
     * refreshOnShow only fetch a fresh list from the controller while it is true, and they clear
     * it afterwards.
     */
    public boolean needsReload = false;

    /**
     * One GridView per page, handed to PageAdapter. Every rebuild clears it before buildPages
     * appends to it again.
     */
    private List<View> pageViews;
    /**
     * The controller's site list. Every page adapter receives the whole list along with its own
     * page index.
     */
    private List<ContentEntity> items;

    private View rootView;

    private AutoHeightViewpager pagerView;
    private LinearLayout indicatorLayout;

    private FixedGridViewAdapter defaultSiteAdapter;
    private SortGridViewAdapter pageSortAdapter;
    private SortGridViewAdapter sortAdapter;
    private SerGridViewAdapter serviceAdapter;
    private TelGridViewAdapter telAdapter;

    private EditText searchEditText;
    private TextView tempText, cityText, humidityText, airQualityText, newsTitleText, weatherLoadingText, calendarText;

    private RelativeLayout weatherLayout;
    private LinearLayout cityLayout;
    private RelativeLayout topBackgroundLayout;

    private ImageView weatherBackgroundIcon, newsIcon, weatherIcon, weatherIconSmall;

    private LinearLayout headerLayout, headerTitleLayout, hotlineLayout;

    /**
     * Read from ConfigPrefs in onViewCreated before initViews, and again in refreshOnShow. It
     * gates the game label, the news flags, several URL rewrites and the news link's target.
     */
    private boolean reviewPassed;

    TextView gameTitleText;

    /**
     * Views collected while binding so that applyTheme can recolor them. Only textViews and
     * gridViews are cleared at the start of initViews, so a second initViews run appends the
     * header views to the other three lists again.
     */
    private List<TextView> textViews = new ArrayList<>();
    private List<TextView> linkTextViews = new ArrayList<>();
    private List<TextView> titleTextViews = new ArrayList<>();
    private List<TextView> allTextViews = new ArrayList<>();
    private List<GridView> gridViews = new ArrayList<>();

    private RelativeLayout hotlineContainer;
    /**
     * Assigned in onAttach when the host activity implements UrlLoadListener. A ClassCastException
     * is caught there and ignored.
     */
    private UrlLoadListener activityCallback;

    private IfengNwesAdp newsAdapter;
    private RelativeLayout newsLayout;

    /**
     * Backing list for newsAdapter. The news list's click handler indexes it directly by position.
     */
    private List<NewsItem> newsItems = new ArrayList<>();

    /**
     * Last seen values of the news and game preferences, each ANDed with reviewPassed.
     * checkSettings compares them with the stored preferences.
     */
    private boolean showNewsFlag = true;
    private boolean showGameFlag = true;

    private String tag = HomeFragment.class.getSimpleName();
    private View dividerView;
    private TextView dateText;
    /**
     * Every page a home-screen tap opens goes through here. Nothing happens while
     * AppConfig.canLoadUrl is false; otherwise the URL goes to the activity with a from value of
     * 0.
     */
    private void loadUrl(String url) {
        if (!AppConfig.canLoadUrl) {
            return;
        }
        activityCallback.loadUrl(0, url);
    }


    private TextView hotlineTitle;

    /**
     * defaultSites feeds the fixed top grid, visibleSites the sort grid and extraSites the page
     * grid. The last two are refilled from allSites by initGridData and splitExtraSites.
     */
    List<ConfigBean> defaultSites = new ArrayList<>();
    List<ConfigBean> visibleSites = new ArrayList<>();
    List<ConfigBean> extraSites = new ArrayList<>();

    /**
     * Rows of type "5" from the database. The sort grid shows its first part and the page grid
     * shows everything from index 50 on.
     */
    private List<ConfigBean> allSites = new ArrayList<>();
    /**
     * Replaces allSites with the type "5" query result. When no database is available, allSites
     * keeps its current list, which starts empty.
     */
    private void loadTopSites() {
        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getDatabase();
        if (writableDatabase == null) {
            return;
        }
        PageDao dao = new PageDao(writableDatabase,context);
        allSites = dao.getSitesByType("5");
    }

    /**
     * Parses an inline JSON literal of three parallel arrays and appends one ConfigBean per title
     * entry, each with position 4. The url and siteid arrays are read at the same index, so all
     * three must stay in step. On a JSONException the trace is printed and the beans added up to
     * that point remain.
     */
    private void loadDefaultSites() {
        try {
            JSONObject jsonObject = new JSONObject("{    \"siteid\": [\"587\", \"580\", \"484\", \"487\", \"483\", \"606\", \"574\", \"607\", \"577\", \"608\", \"599\", \"591\", \"609\", \"610\", \"575\"],    \"url\": [\"https://m.autohome.com.cn/\", \"https://m.suning.com/\", \"http://i.meituan.com/\", \"http://m.gome.com.cn/\", \"http://www.amazon.cn/\", \"http://i.ifeng.com/\", \"https://news.sina.cn\", \"http://3g.163.com/touch/news/?ver=c\", \"https://sports.sina.cn\", \"http://m.sohu.com/c/3/\", \"https://xw.qq.com/\", \"https://www.qiushibaike.com/\",\"https://so.m.jd.com/ware/search.action?keyword=%E6%88%90%E4%BA%BA%E7%94%A8%E5%93%81&cu=true&utm_source=c.duomai.com&utm_medium=tuiguang&utm_campaign=YOUR_CAMPAIGN&utm_term=YOUR_TERM&abt=3\",\"http://info.3g.qq.com/g/s?aid=template&tid=sports_nba\",\"https://mil.sina.cn\"],    \"title\": [\"汽车之家\", \"苏宁易购\", \"美团\", \"国美在线\", \"亚马逊\", \"凤凰新闻\", \"新浪新闻\", \"网易新闻\", \"新浪体育\", \"搜狐体育\", \"腾讯新闻\", \"糗事百科\",\"两性\",\"NBA\",\"新浪军事\"]}");
            JSONArray titleJsonArray = jsonObject.optJSONArray("title");
            JSONArray urlJsonArray = jsonObject.optJSONArray("url");
            JSONArray siteidJsonArray = jsonObject.optJSONArray("siteid");

            ConfigBean configBean;
            for (int i = 0; i < titleJsonArray.length(); i++) {
                configBean = new ConfigBean();
                configBean.setName(titleJsonArray.optString(i));
                configBean.setUrl(urlJsonArray.optString(i));
                configBean.setSiteId(siteidJsonArray.optInt(i));
                configBean.setPosition(4);
                defaultSites.add(configBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves entries from index 50 on into extraSites. For 57 sites, extraSites gets indices 50 to
     * 56, seven sites. With fewer than 50, extraSites keeps whatever it held. subList returns a
     * view backed by allSites, not a copy.
     */
    private void splitExtraSites() {
        if (allSites.size() < 50) {
            return;
        }
        extraSites = allSites.subList(50, allSites.size());
    }

    /**
     * Chooses the night or default top background from the global BrowserApplication.nightMode
     * flag. applyTheme calls it again after a theme change.
     */
    private void updateBackground() {
        int bg = BrowserApplication.nightMode ? R.drawable.bg_home_night : R.drawable.bg_home_default;
        topBackgroundLayout.setBackgroundResource(bg);
    }

    /**
     * Dial entries built by initHotlines. The tel grid's click handler reads a number from here by
     * position.
     */
    ArrayList<HotlineItem> hotlines = new ArrayList<>();

    /**
     * Paired by index with hotlineNames; both arrays hold 18 entries. initHotlines loops over this
     * array's length and indexes the names with it, so the names array must be at least as long.
     */
    private String[] hotlineNumbers = new String[]{"95338", "95554", "95543", "95546", "11183",
            "95311", "4008517517", "4008823823", "4008123123", "4008800400", "4006927927",
            "4006309907", "95598", "12315", "12306", "12366", "12358", "114"};

    private String[] hotlineNames = new String[]{"顺丰", "圆通", "申通", "韵达", "EMS", "中通", "麦当劳", "肯德基",
            "必胜客", "丽华快餐", "真功夫", "德克士",
            "国家电网", "12315", "火车票", "税务热线", "价格举报", "114查号"};

    /**
     * Fills hotlines anew, which the tel adapter holds by reference.
     */
    private void initHotlines() {
        // Clearing first keeps a second initViews run from appending the same 18 entries again.
        hotlines.clear();
        for (int i = 0; i < hotlineNumbers.length; i++) {
            HotlineItem item = new HotlineItem(hotlineNames[i], "", hotlineNumbers[i]);
            hotlines.add(item);
        }
    }

    /**
     * Looks up the header titles and the date and hotline rows, registers the two title links as
     * click targets, and files the text views into the lists applyTheme recolors.
     */
    private void initHeaderViews(View view) {
        TextView weatherTitle = view.findViewById(R.id.title_weather);
        TextView weatherTitleLink = view.findViewById(R.id.title_weather_link);
        TextView sortTitle = view.findViewById(R.id.title_sort);
        TextView sortTitleLink = view.findViewById(R.id.title_sort_link);
        TextView weatherContentText = view.findViewById(R.id.txt_weather_content);
        TextView searchText = view.findViewById(R.id.txt_search);
        hotlineTitle = view.findViewById(R.id.title_hotline);
        dateText = view.findViewById(R.id.txt_date);
        headerTitleLayout = view.findViewById(R.id.llt_header_title);
        dividerView = view.findViewById(R.id.divider_view);
        hotlineLayout = view.findViewById(R.id.llt_hotline);
        weatherTitleLink.setOnClickListener(this);
        sortTitleLink.setOnClickListener(this);

        titleTextViews.add(weatherTitle);
        linkTextViews.add(weatherTitleLink);
        titleTextViews.add(sortTitle);
        linkTextViews.add(sortTitleLink);

        allTextViews.add(weatherContentText);
        allTextViews.add(sortTitle);
        allTextViews.add(searchText);
        allTextViews.add(hotlineTitle);
        allTextViews.add(dateText);

        // In the special channel, with the new-user news preference set, the header title row and
        // the hotline block are hidden. In every other case both are made visible, so a later run
        // can show them again.
        if (ActivityStateUtil.isSpecialChannel(context) && ConfigPrefs.getIsNewUserNews(context)) {
            headerTitleLayout.setVisibility(View.GONE);
            hotlineLayout.setVisibility(View.GONE);
        } else {
            headerTitleLayout.setVisibility(View.VISIBLE);
            hotlineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In the special channel the sort grid gets every type "5" site. Elsewhere it gets at most the
     * first 50; for example 57 sites show indices 0 to 49, and splitExtraSites puts 50 to 56 in
     * the page grid.
     */
    private void initGridData() {
        if (ActivityStateUtil.isSpecialChannel(context)) {
            visibleSites = allSites;
        } else {
            //首页只显示前50条
            visibleSites = allSites.size() < 50 ? allSites : allSites.subList(0, 50);
        }

    }

    /**
     * Rows of type "6" from the database, shown in the service grid.
     */
    List<ConfigBean> serviceSites = new ArrayList<>();

    /**
     * Replaces serviceSites with the type "6" query result. When no database is available, it
     * keeps its current list.
     */
    private void loadServiceSites() {
        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getDatabase();
        if (writableDatabase == null) {
            return;
        }
        PageDao dao = new PageDao(writableDatabase,context);
        serviceSites = dao.getSitesByType("6");
    }


    /**
     * Built-in sites are kept when the database is unavailable or holds no type "4" rows;
     * otherwise the query result replaces the list object outright.
     */
    private void loadNavSites() {
        defaultSites.clear();
        loadDefaultSites();
        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getDatabase();
        if (writableDatabase == null) {
            return;
        }
        List<ConfigBean> navSites = new PageDao(writableDatabase, context).getSitesByType("4");
        if (navSites.size() > 0) {
            defaultSites = navSites;
        }
    }

    /**
     * Binds every home view, loads the three site tables and builds their grids, wires the click
     * handlers, and sets up the hotline, news, date and background. reviewPassed must already be
     * read, because the game label and the news flags depend on it. onViewCreated calls it, and
     * refreshOnShow calls it again when allSites is empty.
     */
    private void initViews(View view) {
        // a second run (refreshOnShow) collects the same views again
        textViews.clear();
        gridViews.clear();
        initHeaderViews(view);
        layoutInflater = LayoutInflater.from(context);
        headerLayout = view.findViewById(R.id.llt_title);
        // The same special-channel condition hides the title row. Otherwise it is dimmed to 0.6
        // alpha in night mode and kept opaque in day mode.
        if (ActivityStateUtil.isSpecialChannel(context) && ConfigPrefs.getIsNewUserNews(context)) {
            headerLayout.setVisibility(View.GONE);
        } else {
            if (BrowserApplication.nightMode) {
                headerLayout.setAlpha(0.6f);
            } else {
                headerLayout.setAlpha(1f);
            }
        }

        gridContainer = view.findViewById(R.id.rlt_grid_container);
        RelativeLayout defaultSite = view.findViewById(R.id.rlt_default_site);
        defaultSite.setOnClickListener(this);
        TextView textView = view.findViewById(R.id.txt_default_site);
        textViews.add(textView);

        RelativeLayout jdSite = view.findViewById(R.id.rlt_jd_site);
        jdSite.setOnClickListener(this);
        TextView jdSiteTxt = view.findViewById(R.id.txt_jd_site);
        textViews.add(jdSiteTxt);

        RelativeLayout gameSite = view.findViewById(R.id.rlt_news);
        gameSite.setOnClickListener(this);
        gameTitleText = view.findViewById(R.id.txt_game);
        // Sets the game label only while reviewPassed is false. refreshOnShow renames it once
        // the flag turns true.
        if (!reviewPassed){

            gameTitleText.setText("游戏资讯");
        }

        textViews.add(gameTitleText);

        RelativeLayout phoneSite = view.findViewById(R.id.rlt_phone);
        phoneSite.setOnClickListener(this);
        TextView phoneSiteTxt = view.findViewById(R.id.txt_phone);
        textViews.add(phoneSiteTxt);

        RelativeLayout digitalSite = view.findViewById(R.id.rlt_shuma);
        digitalSite.setOnClickListener(this);
        TextView digitalSiteTxt = view.findViewById(R.id.txt_shuma);
        textViews.add(digitalSiteTxt);

        //天气相关
        weatherLayout = view.findViewById(R.id.rlt_weather_top);
        weatherLayout.setOnClickListener(this);
        cityLayout = view.findViewById(R.id.llt_city);
        cityLayout.setOnClickListener(this);
        tempText = view.findViewById(R.id.txt_temp);
        cityText = view.findViewById(R.id.txt_city);
        humidityText = view.findViewById(R.id.txt_humidity);
        airQualityText = view.findViewById(R.id.txt_air_quality);
        newsTitleText = view.findViewById(R.id.txt_news_title);
        weatherLoadingText = view.findViewById(R.id.txt_weather_loading);
        weatherIconSmall = view.findViewById(R.id.img_weather_icon);
        calendarText = view.findViewById(R.id.txt_calendar);

        // Captured once per initViews run. showWeather uses it to choose the day icon before 15:00
        // and the night icon from then on, so it changes only when initViews runs again.
        currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        weatherIcon = view.findViewById(R.id.img_weather);
        searchEditText = view.findViewById(R.id.edt_search_url);
        searchEditText.setOnClickListener(this);
        // Returning true consumes the long press, so the field's default long-press handling never
        // runs; a plain click opens the controller's URL input instead.
        searchEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        topBackgroundLayout = view.findViewById(R.id.rlt_top_op);
        TextView cityListTxt = view.findViewById(R.id.txt_city_list);
        weatherBackgroundIcon = view.findViewById(R.id.img_bg_weather);
        // 根据默认搜索引擎选择顶部背景
        String url = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context);
        // The same host check is repeated in onResume and onHiddenChanged through
        // updateWeatherBackground, so the top background follows changes to the default search engine.
        if (url.contains("baidu.com")) {
            weatherBackgroundIcon.setImageResource(R.drawable.bg_main_top);
        } else {
            if (ActivityStateUtil.isSpecialChannel(context)) {
                weatherBackgroundIcon.setImageResource(R.drawable.ic_default_bg_shouyue);
            } else {
                weatherBackgroundIcon.setImageResource(R.drawable.ic_top_default_bg);
            }
        }
        TextView solarDateText = view.findViewById(R.id.txt_solar_date);
        TextView lunarDateText = view.findViewById(R.id.txt_snap);
        RelativeLayout calendarLayout = view.findViewById(R.id.rlt_calendar);
        calendarLayout.setOnClickListener(this);
        // The lunar date text comes from the current Calendar. The solar date is formatted as a
        // four-digit year, then a two-digit month and day, separated by dots.
        Calendar calendar = Calendar.getInstance();
        LunarCalendar lunarCalendar = new LunarCalendar(calendar);
        lunarDateText.setText("农历" + lunarCalendar.toString());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        solarDateText.setText(date);

        // Both loads must come before the grids are built. initGridData and splitExtraSites read
        // allSites, and loadNavSites may replace the defaultSites list object, so the adapter
        // below must be built after it to receive the final list.
        loadTopSites();
        loadNavSites();

        GridView fixedGrid = view.findViewById(R.id.grid_top);

        defaultSiteAdapter = new FixedGridViewAdapter(context, defaultSites);
        fixedGrid.setAdapter(defaultSiteAdapter);
        fixedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is bounds-checked against the backing list, and entries with an
                // empty value are ignored. The value loaded is getUrl().
                if (defaultSites.size() > position) {
                    if (!defaultSites.get(position).getUrl().equals("")) {
                        loadUrl(defaultSites.get(position).getUrl());
                    }
                }
            }
        });
        // Screens narrower than 720 pixels get tighter spacing and an 8 dp right margin on the
        // fixed grid. The layout params object is changed in place.
        int screenWidth = DataMigrationUtils.getScreenWidth(context);
        if (screenWidth < 720) {
            fixedGrid.setHorizontalSpacing(DataMigrationUtils.dpToPx(12));
            fixedGrid.setVerticalSpacing(DataMigrationUtils.dpToPx(15));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fixedGrid.getLayoutParams();
            layoutParams.rightMargin = DataMigrationUtils.dpToPx(8);
        }
        gridViews.add(fixedGrid);

        // visibleSites is reassigned here, so this call must come before sortAdapter is built with
        // it.
        initGridData();

        GridView sortGrid = view.findViewById(R.id.grid_sort);
        sortAdapter = new SortGridViewAdapter(context, visibleSites);

        sortGrid.setAdapter(sortAdapter);
        gridViews.add(sortGrid);
        sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As in the fixed grid, the position is checked against the list's size, and
                // entries with an empty URL are ignored.
                if (visibleSites.size() > position) {
                    if (!visibleSites.get(position).getUrl().equals("")) {
                        loadUrl(visibleSites.get(position).getUrl());
                    }
                }
            }
        });

        // extraSites is reassigned here, so this call must come before pageSortAdapter is built
        // with it.
        splitExtraSites();

        GridView pageGrid = view.findViewById(R.id.view_site_page);

        pageSortAdapter = new SortGridViewAdapter(context, extraSites);
        pageGrid.setAdapter(pageSortAdapter);
        gridViews.add(pageGrid);
        pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (extraSites.size() > position) {
                    if (!extraSites.get(position).getUrl().equals("")) {
                        loadUrl(extraSites.get(position).getUrl());
                    }
                }
            }
        });

        hotlineContainer = view.findViewById(R.id.rlt_hotline);

        // The hotline title and panel are shown only when DataMigrationUtils.isIntentResolvable
        // reports true for ACTION_DIAL. Otherwise both are hidden and telAdapter stays null, which
        // is why applyTheme checks it for null.
        if (DataMigrationUtils.isIntentResolvable(context,Intent.ACTION_DIAL)) {
            hotlineTitle.setVisibility(View.VISIBLE);
            hotlineContainer.setVisibility(View.VISIBLE);
            //tel电话
            GridView telGrid = view.findViewById(R.id.grid_hotline);
            initHotlines();
            telAdapter = new TelGridViewAdapter(context, hotlines);
            telGrid.setAdapter(telAdapter);
            telGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps pass the entry's number to DataMigrationUtils.call. Positions past the
                    // list's end and entries with an empty number are ignored.
                    if (hotlines.size() > position) {
                        if (!hotlines.get(position).getNumber().equals("")) {
                            DataMigrationUtils.call(hotlines.get(position).getNumber(), context);
                        }
                    }
                }
            });
        } else {
            hotlineTitle.setVisibility(View.GONE);
            hotlineContainer.setVisibility(View.GONE);
        }
        // serviceSites is reassigned here, so this call must come before serviceAdapter is built
        // with it.
        loadServiceSites();
        GridView serviceGrid = view.findViewById(R.id.grid_ser);
        serviceAdapter = new SerGridViewAdapter(context, serviceSites);
        serviceGrid.setAdapter(serviceAdapter);
        gridViews.add(serviceGrid);

        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (serviceSites.size() > position) {
                    if (!serviceSites.get(position).getUrl().equals("")) {
                        loadUrl(serviceSites.get(position).getUrl());
                    }
                }
            }
        });

        initNewsList(view);

        cityListTxt.setOnClickListener(this);
        weatherBackgroundIcon.setOnClickListener(this);

        updateBackground();
    }

    /**
     * Inflates pageCount GridViews, each with a GridViewAdapter over the whole items list, its
     * page index and pageSize. Callers set pageCount and clear pageViews first. The click handlers
     * locate the item from currentPage at tap time, not from the loop's i.
     */
    private void buildPages() {
        for (int i = 0; i < pageCount; i++) {
            GridView  pageView = (GridView) layoutInflater.inflate(R.layout.activity_homepage_gridviewt, pagerView, false);
            pageView.setAdapter(new GridViewAdapter(context, items, i, pageSize));
            pageViews.add(pageView);
            pageView.setVerticalScrollBarEnabled(false);
            pageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // For example, position 3 while page 2 is shown, with pageSize 20, gives index
                    // 3 + 2 * 20 = 43.
                    int itemIndex = position + currentPage * pageSize;
                    // The entry titled "添加" still falls through to the URL lookup and loadUrl
                    // after refreshDownloadBadge.
                    if (items.get(itemIndex).getTitle().equals("添加")) {
                        browserController.refreshDownloadBadge();
                    }
                    // The rewrites are checked in order and only the first match applies. The
                    // first two need AppConfig.isReplaceUrlEnabled and swap URLs containing fixed
                    // markers for values from the settings ConfigPrefs. The last two apply only
                    // while reviewPassed is false: the entry with a certain title becomes a
                    // default-search query for that title, and one fixed URL is exchanged for
                    // another.
                    String url = items.get(itemIndex).getUrl();
                    if (url.contains("opgirl.cn") && AppConfig.isReplaceUrlEnabled()) {
                        url = com.cy.browser.settings.ConfigPrefs.getInstance().getOpGirlOtherUrl();
                    } else if (url.contains("s=myfilm") && AppConfig.isReplaceUrlEnabled()) {
                        url = com.cy.browser.settings.ConfigPrefs.getInstance().getBdFilmUrl(context);
                    } else if (items.get(itemIndex).getTitle().equals("万年历") && !reviewPassed) {
                        url = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context) + items.get(itemIndex).getTitle();
                    } else if (url.equals("https://news.example/newshome?deviceid=") && !reviewPassed) {
                        url = "http://m.people.cn/";
                    }
                    loadUrl(url);
                }
            });
            pageView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long-pressing the entry titled "添加" returns false, so the press is not
                    // consumed. Any other item opens LableActivity for request code 102 with no
                    // transition animation.
                    int itemIndex = position + currentPage * pageSize;
                    if (items.get(itemIndex).getTitle().equals("添加")) {
                        return false;
                    }
                    browserController.refreshDownloadBadge();
                    Intent intent = new Intent(context, LableActivity.class);
                    // index is sent as a String, size as an int.
                    intent.putExtra("index", "" + currentPage);
                    intent.putExtra("size", pageSize);
                    ((Activity) context).startActivityForResult(intent, 102);
                    ((Activity) context).overridePendingTransition(0, 0);
                    return true;
                }
            });
        }
    }

    /**
     * Stores the controller and tab in static fields, then creates the fragment. This must happen
     * before the fragment's lifecycle runs, because onActivityCreated, onViewCreated and most
     * handlers dereference browserController.
     */
    public static HomeFragment newInstance(BrowserView controller, Tab tab) {
        browserController = controller;
        currentTab = tab;
        return new HomeFragment();
    }


    /**
     * Both flags can only be true when reviewPassed is already set. The news list is always
     * hidden when this method finishes.
     */
    private void initNewsList(View view) {
        showNewsFlag = ConfigPrefs.getShowNewsBo(context) && reviewPassed;
        showGameFlag = ConfigPrefs.getShowGameBo(context) && reviewPassed;

        newsLayout = view.findViewById(R.id.rlt_news_in_ads);
        newsAdapter = new IfengNwesAdp(newsItems, context);
        ListView newsListView = view.findViewById(R.id.lst_newsIn_ads);

        newsIcon = view.findViewById(R.id.img_news_in_ads);
        if (BrowserApplication.nightMode) {
            newsIcon.setImageResource(R.drawable.new_top_icon_night);
        } else {
            newsIcon.setImageResource(R.drawable.new_top_icon);
        }

        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes newsItems directly, with no bounds check.
                loadUrl(newsItems.get(position).getUrl());
            }
        });
        hideNewsView();
    }

    /**
     * Runs on the main thread for every String posted, but acts only on "refreshLable".
     * refreshAllPages rebuilds the pager from the current items at once. needsReload stays set
     * unless items was empty, so the next selectPage or refreshOnShow fetches a fresh list from
     * the controller. The sticky event is not removed here, so each later registration receives it
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshLabelEvent(String event) {
        if (event != null) {
            if (event.equals("refreshLable")) {
                requestLabelRefresh();
                refreshAllPages();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When fullScreenEnabled is set, this hides the menu and turns off the global adsEnabled
        // flag.
        if (BrowserApplication.fullScreenEnabled) {
            browserController.hideFindContainer();
            BrowserApplication.adsEnabled = false;
        }
        // Shows the weather straight away when the controller already holds it. Otherwise the
        // fields keep their loading state until showWeather is called.
        WeatherInfo info = browserController.getWeatherInfo();
        if (info != null) {
            showWeather(info);
        }
    }

    /**
     * Uses the Activity overload of onAttach. The cast decides whether loadUrl has a callback to
     * forward to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (UrlLoadListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Most cases build a URL and pass it to loadUrl, so
        // AppConfig.canLoadUrl gates them all.
        switch (v.getId()) {
            case R.id.title_weather_link:
                openNews();
                break;
            case R.id.title_sort_link:
                loadUrl("http://jump.luna.58.com/i/28xs");
                break;
            case R.id.edt_search_url:
                // The global copyRowAllowed flag is set before the controller's URL input opens.
                BrowserApplication.copyRowAllowed = true;
                browserController.showUrlInput();
                break;
            case R.id.img_bg_weather:
                browserController.showTabLimitToast();
                break;
            case R.id.rlt_default_site:
                // getStringByKey returns the stored value for the key and falls back to the
                // built-in URL when none is saved. The other ConfigPrefs-backed links below work
                // the same way.
                loadUrl(ConfigPrefs.getStringByKey(context,"spitaobaourl","https://ai.m.taobao.com/index.html?pid=YOUR_PID"));
                break;
            case R.id.rlt_shuma:
                loadUrl(AppConfig.getDigitalUrl());
                break;
            case R.id.txt_city_list:
                // The save-search counter goes up by 1 only while both the comment and
                // cancel-dialog preferences are false. The default search URL is opened either
                // way.
                if(!ConfigPrefs.getWhetherHwComment(context)&&!ConfigPrefs.getCancelSearchDialog(context)){
                    ConfigPrefs.updateSaveSearchNum(context,1);
                }
                loadUrl(""+com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context));
                break;
            case R.id.llt_city:
                Intent intent = new Intent(context, ChoiceCityActivity.class);
                ((Activity) context).startActivityForResult(intent, 108);
                break;

            case R.id.rlt_phone:
                DataMigrationUtils.logEvent("dt_xinwen");
                // The news tile opens the configured news page when reviewPassed is true and a
                // fixed page otherwise. An analytics event is logged first in both cases.
                if (reviewPassed) {
                    openNews();
                } else {
                    loadUrl("http://m.people.cn/");
                }
                break;
            case R.id.rlt_news:
                loadUrl(ConfigPrefs.getStringByKey(context,"spgameurl","http://wap.gamersky.com/news/"));
                break;
            case R.id.rlt_weather_top:
                //天气
                loadUrl(com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context) + cityText.getText().toString() + "天气");
                break;
            case R.id.rlt_calendar:
                loadUrl(com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context)+"日历");
                break;
            case R.id.rlt_jd_site:
                loadUrl(ConfigPrefs.getStringByKey(context,"spjingdongurl","http://c.duomai.com/track.php?site_id=YOUR_SITE_ID&aid=YOUR_AID&euid=&t=http%3A%2F%2Fm.jd.com%2F"));
                break;
            default:
                break;
        }

    }

    /**
     * Only inflates the layout, without attaching it. Views are bound in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_homepage_scrollviewt_new, container
                , false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call at the end of onViewCreated, so each view lifetime has
        // exactly one subscription.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. Any exception from stopping the current
        // tab's WebView, such as a null tab, is printed and skipped so the rest still runs.
        if (!hidden) {
            try{
                browserController.getTabManager().getCurrentTab().getWebView().stopLoading();
            }catch (Exception e){
                e.printStackTrace();
            }
            browserController.updateTabCount(currentTab);
            // Page -1 means the last page, but reloadItems does nothing unless needsReload is set.
            selectPage(-1);
            // In full-screen mode the bottom bar and toolbars are shown again, full-screen styling
            // is applied, the page progress is hidden, and the global adsEnabled flag is turned
            // off.
            if (BrowserApplication.fullScreenEnabled) {
                browserController.showBottomBar();
                browserController.setToolbarsVisible(true);
                FullScreenUtils.apply(context);
                browserController.hidePageProgress();
                BrowserApplication.adsEnabled = false;
            }
            String url = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context);
            if (url.contains("baidu.com")) {
                updateWeatherBackground(1);
            }else{
                updateWeatherBackground(2);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks the top background again each time the fragment resumes, so a change of default
        // search engine shows on return.
        String url = com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(context);
        if (url.contains("baidu.com")) {
            updateWeatherBackground(1);
        }else{
            updateWeatherBackground(2);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before initViews, which uses it for the game label and the news flags.
        reviewPassed=ConfigPrefs.isReviewPassed(context);
        rootView = view;
        initViews(view);
        pagerView = view.findViewById(R.id.view_pagerr);
        indicatorLayout = view.findViewById(R.id.llt_pageIndicator);
        items = browserController.getSiteList();
        pageViews = new ArrayList<>();
        // pageCount is computed before buildPages and setupPageIndicator, which both depend on it.
        // The list is used as the controller returns it and is not reloaded here.
        pageCount = (int) Math.ceil(items.size() * 1.0 / pageSize);
        AppConfig.pageCount = pageCount;

        buildPages();
        pagerView.setAdapter(new PageAdapter(pageViews));
        setupPageIndicator();
        // Registering delivers any sticky String event at once, so it runs once the pages exist.
        EventBus.getDefault().register(this);
    }
    /**
     * Always reloads with a from value of 1, and only when needsReload is set.
     */
    public void selectPage(int pageNo) {
        reloadItems(pageNo, 1);
    }

    /**
     * Rebuilds the dot strip. With exactly one page it is hidden. Otherwise it gets one dot per
     * page, and the highlight follows page changes and is placed on currentPage at the start. With
     * zero pages no dots are added and no listener is installed.
     */
    public void setupPageIndicator() {
        indicatorLayout.removeAllViews();

        if (pageCount == 1) {
            indicatorLayout.setVisibility(View.GONE);
            return;
        }
        indicatorLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < pageCount; i++) {
            // 添加指示器
            View view = layoutInflater.inflate(R.layout.activity_homepage_indicator, null);
            indicatorLayout.addView(view);
        }
        if (indicatorLayout.getChildCount() > 0) {
            // setOnPageChangeListener keeps only one listener, so repeated rebuilds replace it
            // instead of stacking.
            pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Moves the highlight from the old page's dot to the new one, then records the
                    // new page both here and in AppConfig.currentPage.
                    View oldDot = indicatorLayout.getChildAt(currentPage);
                    ImageView oldDotImage = oldDot.findViewById(R.id.image_page_indicator);
                    oldDotImage.setBackgroundResource(R.drawable.ic_page_indicator);
                    View newDot = indicatorLayout.getChildAt(position);
                    ImageView newDotImage = newDot.findViewById(R.id.image_page_indicator);
                    newDotImage.setBackgroundResource(R.drawable.ic_page_indicator_hover);
                    currentPage = position;
                    AppConfig.currentPage =currentPage;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            View view = indicatorLayout.getChildAt(currentPage);
            ImageView imageView = view.findViewById(R.id.image_page_indicator);
            imageView.setBackgroundResource(R.drawable.ic_page_indicator_hover);
        }
    }

    /**
     * A no-op unless needsReload is set. from selects which tabs reloadSiteList returns, and pageNo
     * -1 means the last page; for example 41 items give 3 pages, so currentPage becomes 2.
     */
    public void reloadItems(int pageNo, int from) {
        if (needsReload) {
            // The adapter is detached before the old pages are cleared and removed, so the pager
            // no longer refers to them while they are rebuilt.
            pagerView.setAdapter(null);
            pageViews.clear();
            pagerView.removeAllViews();

            // The list is fetched from the controller again, unlike refreshPages, which reuses the
            // current items.
            items = browserController.reloadSiteList(from);
            pageCount = (int) Math.ceil(items.size() * 1.0 / pageSize);
            AppConfig.pageCount = pageCount;
            buildPages();
            pagerView.setAdapter(new PageAdapter(pageViews));

            if (pageNo == -1) {
                currentPage = pageCount - 1;
            } else {
                currentPage = pageNo;
            }

            setupPageIndicator();

            pagerView.setCurrentItem(currentPage);
            // Cleared only after a successful rebuild, so the next call does nothing until
            // requestLabelRefresh is called again.
            needsReload = false;
        }
    }

    /**
     * Only marks the pages stale. The rebuild happens in the next reloadItems or refreshOnShow.
     */
    public void requestLabelRefresh() {
        needsReload = true;
    }

    /**
     * Fills the temperature, city and humidity fields, forwards the temperature and description to
     * PushUtils, and labels and colors the AQI. It then chooses a day or night icon from
     * currentHour and the night-mode flag and loads it with Glide.
     */
    public void showWeather(WeatherInfo weatherInfo) {
        weatherLoadingText.setVisibility(View.GONE);
        weatherIconSmall.setVisibility(View.VISIBLE);
        tempText.setText(weatherInfo.temperature);
        cityText.setText(weatherInfo.cityName);
        humidityText.setText(weatherInfo.humidity);
        PushUtils.updateWeather(weatherInfo.temperature, weatherInfo.description);
        int aqi = weatherInfo.aqi;
        // AQI bands: above 300, 201 to 300 and 151 to 200 use dark red; 101 to 150 uses yellow; 51
        // to 100 and 50 or less use green. For example, an AQI of 120 gets the fourth label and
        // yellow.
        if (aqi > 300) {
            airQualityText.setText("严重" + weatherInfo.aqi);
            airQualityText.setTextColor(Color.parseColor("#910000"));
        } else if (aqi > 200) {
            airQualityText.setText("重污" + weatherInfo.aqi);
            airQualityText.setTextColor(Color.parseColor("#910000"));
        } else if (aqi > 150) {
            airQualityText.setText("中污" + weatherInfo.aqi);
            airQualityText.setTextColor(Color.parseColor("#910000"));
        } else if (aqi > 100) {
            airQualityText.setText("轻污" + weatherInfo.aqi);
            airQualityText.setTextColor(Color.parseColor("#c9af00"));
        } else if (aqi > 50) {
            airQualityText.setText("良" + weatherInfo.aqi);
            airQualityText.setTextColor(Color.parseColor("#1bbe00"));
        } else {
            airQualityText.setText("优" + weatherInfo.aqi);
            airQualityText.setTextColor(Color.parseColor("#1bbe00"));
        }
        if (weatherInfo.notice != null) {
            // Keeps the text after the first full-width colon and drops the last character. For
            // "提示：明天有雨。" this gives "明天有雨". With no colon, indexOf returns -1, so the cut starts
            // at index 0. An empty notice, or one that ends at the colon, gives "".
            int noticeStart = weatherInfo.notice.indexOf("：") + 1;
            newsTitleText.setText(weatherInfo.notice.substring(noticeStart, Math.max(noticeStart, weatherInfo.notice.length() - 1)));
        }

        // Only the file name after the icon URL's last slash is kept and appended to a fixed base
        // path chosen by day or night and by night mode. For example, "a/b/04.png" gives "04.png".
        // When the matching icon URL is null, weatherImageUrl keeps its previous value, which is
        // "" at first.
        if (currentHour < 15) {
            if (weatherInfo.dayIconUrl != null) {
                if (BrowserApplication.nightMode) {
                    weatherImageUrl = "http://browser.example/hwz/images/weather/nightmode/day/" + weatherInfo.dayIconUrl.substring(weatherInfo.dayIconUrl.lastIndexOf("/") + 1, weatherInfo.dayIconUrl.length());
                } else {
                    weatherImageUrl = "http://browser.example/hwz/images/weather/day/" + weatherInfo.dayIconUrl.substring(weatherInfo.dayIconUrl.lastIndexOf("/") + 1, weatherInfo.dayIconUrl.length());

                }
            }
        } else {
            if (weatherInfo.nightIconUrl != null) {
                if (BrowserApplication.nightMode) {
                    weatherImageUrl = "http://browser.example/hwz/images/weather/nightmode/night/" + weatherInfo.nightIconUrl.substring(weatherInfo.nightIconUrl.lastIndexOf("/") + 1, weatherInfo.nightIconUrl.length());
                } else {
                    weatherImageUrl = "http://browser.example/hwz/images/weather/night/" + weatherInfo.nightIconUrl.substring(weatherInfo.nightIconUrl.lastIndexOf("/") + 1, weatherInfo.nightIconUrl.length());

                }
            }
        }

        Glide.with(context).load(weatherImageUrl).into(weatherIcon);
    }


    /**
     * Rebuilds the pager at page 0, from the current items when there are any.
     */
    public void refreshAllPages() {
        refreshPages(0, 1);
    }

    /**
     * Implemented by the host activity, which receives every URL opened from this screen. This
     * fragment always passes 0 as from.
     */
    public interface UrlLoadListener {
        public void loadUrl(int from, String url);
    }


    /**
     * Resolves the current theme's attributes, then reapplies backgrounds and colors to the
     * collected views, rebuilds the pager at page 0 and notifies every grid and list adapter. The
     * weather is shown again so that the icon path and night-mode branch follow
     * BrowserApplication.nightMode.
     */
    public void applyTheme() {
        TypedValue selector = new TypedValue(), mainBg = new TypedValue(),
                listBg = new TypedValue(), sugBg = new TypedValue(),
                settingText = new TypedValue(), divideLine = new TypedValue(),
                dialogButtonBg = new TypedValue(), linkBg = new TypedValue(),
                titleBg = new TypedValue()
                ,titleColor=new TypedValue(),sortBg=new TypedValue(),
                calendarColor=new TypedValue();

        //第一个参数是要获取颜色的属性id
        //第三个参数是否解析该主题
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.main_selector, selector, true);
        theme.resolveAttribute(R.attr.mainbg, mainBg, true);
        theme.resolveAttribute(R.attr.listviewbg, listBg, true);
        theme.resolveAttribute(R.attr.sug_bg, sugBg, true);
        theme.resolveAttribute(R.attr.tv_setting, settingText, true);
        theme.resolveAttribute(R.attr.divideLine, divideLine, true);
        theme.resolveAttribute(R.attr.alertdialog_buttonbg, dialogButtonBg, true);
        theme.resolveAttribute(R.attr.linkBg, linkBg, true);
        theme.resolveAttribute(R.attr.titleBg, titleBg, true);
        theme.resolveAttribute(R.attr.tv_title_color, titleColor, true);
        theme.resolveAttribute(R.attr.sort_bg, sortBg, true);
        theme.resolveAttribute(R.attr.calendar_color, calendarColor, true);

        gridContainer.setBackgroundResource(listBg.resourceId);


        WeatherInfo info = browserController.getWeatherInfo();
        if (info != null) {
            showWeather(info);
        }
        Resources res = getResources();

        cityLayout.setBackgroundResource(selector.resourceId);
        weatherLayout.setBackgroundResource(selector.resourceId);
        searchEditText.setBackgroundResource(sugBg.resourceId);
        for (TextView textView : textViews) {
            textView.setTextColor(res.getColor(settingText.resourceId));
        }
        for (GridView gridView : gridViews) {
            gridView.setBackgroundResource(listBg.resourceId);
        }
        hotlineContainer.setBackgroundResource(listBg.resourceId);

        for(TextView textView:linkTextViews){
            textView.setBackgroundResource(linkBg.resourceId);
            textView.setTextColor(res.getColor(titleColor.resourceId));
        }
        for (TextView textView : titleTextViews){
            textView.setBackgroundResource(titleBg.resourceId);
            textView.setTextColor(res.getColor(titleColor.resourceId));
        }
        for(TextView textView:allTextViews){
            textView.setBackgroundResource(sortBg.resourceId);
            textView.setTextColor(res.getColor(titleColor.resourceId));
        }
        // Page grids are recreated, not just redrawn, and the pager goes back to page 0.
        refreshPages(0, 1);

        if (BrowserApplication.nightMode) {
            headerLayout.setAlpha(0.6f);
            newsIcon.setImageResource(R.drawable.new_top_icon_night);
        } else {
            headerLayout.setAlpha(1f);
            newsIcon.setImageResource(R.drawable.new_top_icon);
        }

        calendarText.setBackgroundColor(res.getColor(calendarColor.resourceId));
        dividerView.setBackgroundColor(res.getColor(divideLine.resourceId));
        newsAdapter.notifyDataSetChanged();
        defaultSiteAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        // telAdapter is null when the dialer check in initViews hid the hotline panel.
        if (telAdapter != null) {
            telAdapter.notifyDataSetChanged();
        }
        pageSortAdapter.notifyDataSetChanged();
        sortAdapter.notifyDataSetChanged();
        updateBackground();
    }


    /**
     * Type 1 shows the search-engine background. Any other value shows the special channel's
     * default or the standard one. Callers pass 1 when the default search URL contains the matched
     * host.
     */
    public  void updateWeatherBackground(int type){
        if(type == 1){
            weatherBackgroundIcon.setImageResource(R.drawable.bg_main_top);
        }else{
            if (ActivityStateUtil.isSpecialChannel(context)) {
                weatherBackgroundIcon.setImageResource(R.drawable.ic_default_bg_shouyue);
            } else {
                weatherBackgroundIcon.setImageResource(R.drawable.ic_top_default_bg);
            }
        }
    }

    /**
     * Hour of day from 0 to 23, set in initViews. It decides whether showWeather uses the day or
     * the night icon.
     */
    private int currentHour;
    /**
     * The last weather icon URL built by showWeather. It is reused when the current icon URL is
     * null.
     */
    String weatherImageUrl = "";
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    void hideNewsView() {
        newsLayout.setVisibility(View.GONE);
    }

    /**
     * Called when the home screen shows again. A pending reload fetches the list with from 1 and
     * returns to page 0. reviewPassed is then read again and the game label is renamed, and the
     * whole view is rebound when no type "5" sites are loaded.
     */
    public void refreshOnShow() {
        if (needsReload) {
            pagerView.setAdapter(null);
            pageViews.clear();
            pagerView.removeAllViews();

            items = browserController.reloadSiteList(1);
            pageCount = (int) Math.ceil(items.size() * 1.0 / pageSize);
            AppConfig.pageCount = pageCount;
            buildPages();
            pagerView.setAdapter(new PageAdapter(pageViews));
            currentPage = 0;
            setupPageIndicator();
            pagerView.setCurrentItem(0);
            needsReload = false;
        }
        // Read after the rebuild, so the page click handlers created above see the new value only
        // from their next tap, when they read the field.
        reviewPassed=ConfigPrefs.isReviewPassed(context);
        if (reviewPassed) {
            if (gameTitleText != null&&gameTitleText.getText().toString().equals("游戏资讯")) {
                gameTitleText.setText("游戏");
            }
        }

        if (allSites == null || allSites.size() ==0 ) {
            // 站点数据为空时重新初始化视图
            initViews(rootView);
        }
    }

    public void openNews() {
        // Uses the stored news URL when one is saved under the key, and the built-in one
        // otherwise.
        loadUrl(ConfigPrefs.getStringByKey(context,"spnewsurl","https://toutiao.eastday.com/?qid=YOUR_QID"));
    }

    /**
     * Changes are only acted on while reviewPassed is true. The news list is hidden whatever
     * the new value is.
     */
    public void checkSettings() {
        // Each preference is read twice, once for the comparison and once to store the new value.
        if ((showNewsFlag != ConfigPrefs.getShowNewsBo(context)) && reviewPassed) {
            showNewsFlag = ConfigPrefs.getShowNewsBo(context);
            hideNewsView();
        }
        if ((showGameFlag != ConfigPrefs.getShowGameBo(context)) && reviewPassed) {
            showGameFlag = ConfigPrefs.getShowGameBo(context);

        }

    }

    /**
     * With an empty list it forces reloadItems to fetch one from the controller. Otherwise it
     * rebuilds the pages from the current items without fetching. For example, 20 items give 1
     * page and a hidden indicator, and 21 give 2. Page -1 selects the last page.
     */
    public void refreshPages(int pageNo, int from) {
        if (items.size() == 0) {
            // Setting needsReload is what makes reloadItems act. It clears the flag again after
            // rebuilding.
            needsReload = true;
            reloadItems(pageNo, from);
            return;
        }

        pagerView.setAdapter(null);
        pageViews.clear();
        pagerView.removeAllViews();
        pageCount = (int) Math.ceil(items.size() * 1.0 / pageSize);
        AppConfig.pageCount = pageCount;
        buildPages();
        pagerView.setAdapter(new PageAdapter(pageViews));

        if (pageNo == -1) {
            currentPage = pageCount - 1;
        } else {
            currentPage = pageNo;
        }

        setupPageIndicator();

        pagerView.setCurrentItem(currentPage);
    }
}
