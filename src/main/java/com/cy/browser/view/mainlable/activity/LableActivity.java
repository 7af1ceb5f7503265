/*
 * Screen for rearranging the saved start-page labels across the pages of a grid, with a row of
 * dots showing the current page. onCreate reads the items-per-page count and an optional start
 * page from the intent. It loads every label from the page table twice, then wires a four-column
 * ScrollLayout grid that reports page additions, removals and page changes back here. Pressing
 * save rewrites the table from the edited list, records in preferences whether the order or count
 * changed, posts a refresh event and returns the current page.
 */
package com.cy.browser.view.mainlable.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cy.browser.R;
import com.cy.browser.BrowserApplication;
import com.cy.browser.RootActivity;
import com.cy.browser.callback.CompleteListener;
import com.cy.browser.callback.SizeListener;
import com.cy.browser.callback.StateListener;
import com.cy.browser.entity.ContentEntity;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.view.mainlable.wight.ScrollLayout;
import com.cy.browser.view.page.adapter.PageAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class LableActivity extends RootActivity implements
        StateListener, SizeListener, CompleteListener, View.OnClickListener {
    /**
     * Number of indicator pages, recomputed from items and size; onStateChanged may leave it one
     * below that result.
     */
    private int pageCount = 0;
    private String index = "";
    /**
     * Items per page, taken from the intent extra; 0 when the extra is absent.
     */
    private int size = 0;
    private LinearLayout pagerIndicator;
    private PageAdapter adapter;
    private Button save;
    private boolean changed;
    private ArrayList<ContentEntity> items, tempItems;
    private ScrollLayout scrollLayout;
    private PageDao pageDao;
    private SharedPreferences prefs;

    /**
     * Rounds up so a partly filled last page still counts: 9 items with size 8 gives ceil(1.125) =
     * 2.
     */
    private void countPageCount() {
        pageCount = (int) Math.ceil((float) items.size() / size);

    }

    /**
     * Each page adds two indicator children, a 5dp dot then a 10dp spacer, so dot k sits at child
     * index 2k.
     */
    private void addImagePoint() {
        ImageView dot = new ImageView(this);
        dot.setImageResource(R.drawable.lable_dot_selected);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(DataMigrationUtils.dpToPx(5), DataMigrationUtils.dpToPx(5));
        dot.setLayoutParams(dotParams);
        View spacer = new View(this);
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(DataMigrationUtils.dpToPx(10), DataMigrationUtils.dpToPx(10));
        spacer.setLayoutParams(spacerParams);
        pagerIndicator.addView(dot);
        pagerIndicator.addView(spacer);
    }

    private void initData() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        // Without a database, pageDao and both lists stay null; onClick checks pageDao before
        // touching the table.
        if (database != null) {
            pageDao = new PageDao(database,
                    BrowserApplication.getInstance());//主页数据库
            items = pageDao.getAll();//所有数据库数据
            tempItems = pageDao.getAll();//副本，用作对比改变
            countPageCount();
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_lable;
    }

    private void initUI() {
        scrollLayout = findViewById(R.id.container);
        pagerIndicator = findViewById(R.id.indicator);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        adapter = new PageAdapter(this, items, pageDao);
        scrollLayout.setOnAddPage(this);//增加页面
        scrollLayout.setOnPageChangedListener(this);//页面发生改变
        scrollLayout.setOnEditModeListener(this);//编辑模式
        scrollLayout.setAdapter(adapter);//设置适配器
        scrollLayout.setColCount(4);//设置列数
        // Integer division drops any remainder: size 16 gives 4 rows, size 10 gives 2.
        scrollLayout.setRowCount(size / 4);//行数 = 每页项目数 / 列数
        if (index != null && !index.equals("")) {
            // The page arrives as a string extra, and Integer.parseInt throws on any non-numeric
            // value.
            scrollLayout.setCurrentPage(Integer.parseInt(index));//设置当前页
            updateIndicator(scrollLayout.getCurrentPage());//更新点坐标
        } else {
            scrollLayout.showFirstPage();//显示第一页
        }
        scrollLayout.setScrollEnabled(true);//支持滚动

    }


    @Override
    public void onSizeChanged(int width, int page) {//页面发生变化
        updateIndicator(page);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DataMigrationUtils.applyDefaultStatusBar(this);
        super.onCreate(savedInstanceState);
        index = getIntent().getStringExtra("index");
        size = getIntent().getIntExtra("size", 0);
        initData();
        initUI();
        prefs = getSharedPreferences("LableisChanged", Context.MODE_PRIVATE);
    }

    /**
     * Two or fewer children means at most one page, so the row is cleared and no dot shows.
     * Otherwise every dot is reset and the one at child page*2 is selected: with 3 pages (6
     * children) and page 1, child 2 is highlighted.
     */
    protected void updateIndicator(int page) {
        if (pagerIndicator.getChildCount() <= 2)
            pagerIndicator.removeAllViews();//多于1屏时才设置小圆点;
        else {
            for (int i = 0; i < pagerIndicator.getChildCount() / 2; i++) {
                ImageView dot;
                if (pagerIndicator.getChildCount() == 2) {
                    dot = (ImageView) pagerIndicator.getChildAt(0);
                } else {
                    dot = (ImageView) pagerIndicator.getChildAt(i * 2);
                }
                dot.setImageResource(R.drawable.lable_dot_normal);//将所有点坐标都换掉
            }
            ImageView selectedDot = (ImageView) pagerIndicator.getChildAt(page * 2);
            selectedDot.setImageResource(R.drawable.lable_dot_selected);
        }
    }


    /**
     * Set when a removal leaves a count of 1 and an empty row, so the next added page rebuilds a
     * dot for every page instead of appending one.
     */
    private boolean refresh = false;

    /**
     * Keeps one dot per page in step with the grid. Adding appends a single dot, or rebuilds them
     * all once refresh is set. Removing clears the row, recounts and drops one; e.g. 17 items with
     * size 8 count 3 pages, minus 1 gives 2 dots with the last selected.
     */
    @Override
    public void onStateChanged(int state, boolean add) {
        if (add) {//加一页
            if (refresh) {//从一页到二页的刷新
                countPageCount();
                for (int i = 0; i < pageCount; i++) {
                    addImagePoint();
                }
                refresh = false;
            } else {//不刷新
                addImagePoint();
            }
        } else {//删除页面

            if (pagerIndicator.getChildCount() > 0) {
                pagerIndicator.removeAllViews();
            }

            countPageCount();

            --pageCount;
            if(pageCount != 1) {
                for (int i = 0; i < pageCount; i++) {
                    addImagePoint();
                }
                updateIndicator(pageCount - 1);
            } else {
                refresh = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // A change already recorded in preferences skips the comparison; this method only
                // ever writes the flag as true.
                changed = prefs.getBoolean("ischanged", false);
                if (!changed && pageDao != null) {
                    // Lists of equal length count as changed when any position holds a different
                    // key; a length difference counts as changed outright.
                    if (tempItems.size() == items.size()) {
                        for (int i = 0; i < items.size(); i++) {
                            if (!tempItems.get(i).getKey().equals(items.get(i).getKey())) {
                                changed = true;
                                break;
                            }
                            changed = false;
                        }
                    } else {
                        changed = true;
                    }
                    if (changed) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("ischanged", changed);
                        editor.commit();
                    }
                }
                if(pageDao != null){
                    // The table is cleared and refilled from items, so the stored order follows
                    // the edited list.
                    pageDao.deleteAll();
                    pageDao.insertAll(items);
                }
                // the start pages reload their labels when this result arrives
                EventBus.getDefault().post("refreshLable");
                Intent intent = new Intent();
                intent.putExtra("index", scrollLayout.getCurrentPage());
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, 0);
                break;

            default:
                break;
        }

    }


    @Override
    public void onComplete() {

    }

}
