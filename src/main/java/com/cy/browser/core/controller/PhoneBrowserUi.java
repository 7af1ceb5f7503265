/*
 * Runs the phone browser screen: the back-key chain, the search screen with its history overlay,
 * the tab switcher with its slide animations, an embedded or floating video player, video download
 * tracking, day/night theming and the long-press menu for images and links. Download callbacks and
 * download clicks write task state to a DownloadTaskDb and mirror it onto the player's download
 * button, but only for the video whose URL is in currentVideoUrl. The tab switcher has to be shown
 * by showNavScreen before switchTab does anything, because switchTab returns at once unless that
 * screen is visible and not animating out. videoPlayer holds at most one player: showVideoPlayer
 * sets it and closeVideoPlayer clears it, and both change BrowserState.videoWindowShowing and the
 * two floating buttons.
 */
package com.cy.browser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.cy.browser.AddFavoriteActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.ZxingResultActivity;
import com.cy.browser.event.ItemEvent;
import com.cy.browser.home.HomeFragment;
import com.cy.browser.utils.AnimUtils;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserState;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DeviceUtils;
import com.cy.browser.utils.ImageSaver;
import com.cy.browser.utils.PlayRecordUtils;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.view.BottomMenuDialog;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.view.HistoryView;
import com.cy.browser.view.NavScreen;
import com.cy.browser.view.NewSearchScreen;
import com.cy.browser.view.dialog.ExitDialog;
import com.cy.browser.view.menu.ImageMenu;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.cy.browser.webViewVideo.VideoUrlResolver;
import com.cy.browser.webViewVideo.FullscreenChecker;
import com.cy.browser.webViewVideo.db.VideoDbHelper;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.ThemeUtils;
import com.tormetra.publiccode.util.ErrorLogger;
import com.tormetra.publiccode.util.AppPrefs;
import com.tormetra.publiccode.view.CommentDialogs;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.VideoDownloadManager;
import com.media.cache.listener.IDownloadListener;

import java.net.URLEncoder;
import java.util.UUID;

import com.cy.browser.R;

import library.core.common.db.DownloadDatabaseHelper;
import library.core.common.db.DownloadTaskDb;

/**
 * Fields such as activity, bottomBar, titleBar, tabManager, pageFrame, hostFrame, topBarContainer,
 * mainLayout, messenger and the two floating buttons are not declared in this class and are used
 * as inherited from BrowserMainController.
 */
public class PhoneBrowserUi extends BrowserMainController {

    /**
     * Exposes the inherited tabManager. showTab, applyTheme and the context-menu callbacks read
     * tab indexes and counts through it.
     */
    public TabManager getTabManager() {
        return tabManager;
    }

    /**
     * Set by showNavScreen and cleared as the first step of every switchTab call, including calls
     * that then return early. bindTab re-activates currentTab only while it is still set.
     */
    private boolean navPending = false;
    private boolean historyAllowed = true;
    /**
     * A new instance is built on each showNavScreen. Before the first one it is null, so
     * isNavShowing reports false.
     */
    private NavScreen navScreen;
    /**
     * Holds the menu from the latest showContextMenu. onUrlSubmit and dismissImageMenu act on that
     * menu only.
     */
    private ImageMenu imageMenu;
    /**
     * Counts home-tab back presses toward the press-twice exit and only ever holds 0 or 1.
     */
    private int backPressCount = 0;

    /**
     * Null while the download database cannot be opened. Each download callback checks for null
     * before writing, so events that arrive then are not persisted.
     */
    private DownloadTaskDb downloadTaskStore;
    private String logTag = "PhoneUI";

    /**
     * The same host passed to the constructor. playVideo hands it to every new MyJzvdStd it
     * creates.
     */
    private final BrowserHost browserState;
    private HistoryView historyView;
    /**
     * Set by searchHistory when it has non-empty text. restoreHistoryView re-stacks the history
     * view only while this is true.
     */
    private boolean historyShowing = false;//标志历史记录view是否显示

    /**
     * The order matters. super sets up the inherited views first, then bottomBar gets a
     * back-reference and the global download listener is registered, and only then is the database
     * opened. A download event in that short gap skips its database write because
     * downloadTaskStore is still null.
     */
    public PhoneBrowserUi(Activity activity, BrowserHost browserState) {
        super(activity, browserState);

        this.bottomBar.setPhoneUI(this);
        this.browserState = browserState;
        // downloadListener is a field initializer, so it already exists here: field initializers
        // run after super() and before the rest of the constructor body.
        initListeners();
        // downloadTaskStore stays null when the database is unavailable. reopenDownloadDb tries again.
        SQLiteDatabase db = DownloadDatabaseHelper.getInstance(activity).getDatabase();
        if (db != null) {
            downloadTaskStore = new DownloadTaskDb(db,activity);
        }
    }

    /**
     * Parse zxing return data. <br/>
     */
    public void handleScanResult(String url) {
        // Null or empty scan text only shows a toast.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", url);
        resultIntent.putExtras(bundle);

        if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")){
            //浏览器，改为自己跳转
            boolean isWxScan = false;
            if (url.toLowerCase().startsWith("http://weixin.qq.com/r/")) {
                if(DataMigrationUtils.isPackageInstalled(activity,"com.tencent.mm")){
                    isWxScan = true;
                    DataMigrationUtils.openWeChat(activity);
                }
            }
            if(!isWxScan) {
                browserHost.navigateTab(null,url);
            }
        }else{
            //二维码
            Intent qrResultIntent = new Intent();
            // The raw scan text travels in the "qrcode_result" extra.
            qrResultIntent.setClass(activity, ZxingResultActivity.class);
            qrResultIntent.putExtra("qrcode_result",url);
           ActivityStateUtil.startActivity(activity, qrResultIntent);
        }
    }


    //显示亮度调节底部弹窗
    private void showBrightnessDialog() {
        // On API level 31 (Android 12) and above the brightness dialog is never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        // show() comes before the window is configured. Setting the layout on the window after
        // show() replaces the dialog's default content with dialog_brightness.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true); // 设置外部可点击，默认是true
        dialog.show();
        Window win = dialog.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The dialog spans the full display width and wraps its content height.
        lp.width = (int) (display.getWidth() * 1.0); // 宽度为屏幕宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // With zero dim the page stays visible, so the user sees the mask change live while
        // dragging.
        win.setDimAmount(0);//设置阴影度
        win.setGravity(Gravity.CENTER_VERTICAL);
        win.setContentView(R.layout.dialog_brightness);
        TextView brightnessTxt = win.findViewById(R.id.brightnesstext);
        SeekBar seekBar = win.findViewById(R.id.brightness);
        // The stored night brightness is the raw SeekBar progress, not a percentage.
        // brightnessToPercent converts it for the label.
        int defaultValue = ConfigPrefs.getNightBrightness(activity);
        brightnessTxt.setText(brightnessToPercent(defaultValue) + "%");
        seekBar.setProgress(defaultValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The mask alpha is 153 - progress + 16, written as hex in front of a black RGB.
            // Progress 0 gives 169 = a9, so "#a9000000", the darkest mask. Progress 153 gives 16 =
            // 10, so "#10000000", almost clear. A higher progress means a brighter screen.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //进度条调节
                brightnessTxt.setText(brightnessToPercent(progress) + "%");
                //背景遮罩改变
                themeManager.setMaskColor("#" + Integer.toHexString(153 - progress + 0x10) + "000000");
            }
        });
        // The level is saved only when the dialog is cancelled, by a touch outside or by back. The
        // dialog has no buttons, so cancelling is how it closes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //保存设置
                ConfigPrefs.setNightBrightness(activity, seekBar.getProgress());

            }
        });


    }

    /**
     * Integer division truncates, so progress 153 gives 100 and 76 gives 7600 / 153 = 49.
     */
    private int brightnessToPercent(int defaultValue) {
        //亮度数值转换成百分比
        return defaultValue * 100 / 153;
    }

    @Override
    public void onResume() {
        // super.onResume runs first, so the inherited resume work is done before the copy-row flag
        // is refreshed.
        super.onResume();

        if (searchScreen != null) {
            // copyRowAllowed follows search screen visibility. switchTab also calls onResume to refresh
            // it.
            BrowserApplication.copyRowAllowed = searchScreen.getVisibility() == View.VISIBLE;

        }

    }

    /**
     * Visibility alone decides, so the screen counts as showing throughout its slide-in.
     */
    private boolean isNavShowing() {
        return navScreen != null && navScreen.getVisibility() == View.VISIBLE;
    }

    /**
     * 从点击位置沿抛物线飞向底部的下载动画
     */
    @Override
    public void playDownloadMarkerAnimation() {
        //按钮点击点坐标
        final float clickX = BrowserWebView.touchX;
        // The marker starts from the last touch point, which BrowserWebView keeps in static
        // fields. It is the press that led to the download, not the point of this call.
        final float clickY = BrowserWebView.touchY;

        // A new marker view is made for each call. It is added to pageFrame and removed when the
        // last animation stage ends.
        final ImageView localMarker = new ImageView(activity);
        localMarker.setImageResource(R.drawable.loc_marker);

        // The marker is a 35 dp square. A fifth and a third of this size nudge its start and end
        // points.
        final int dp35 = DataMigrationUtils.dpToPx(35);
        int bottomOffsetDp;
        // These offsets are in dp and lift the landing point above the bottom edge.
        // fullScreenEnabled overrides both to 15.
        if (mainLayout != null && mainLayout.getVisibility() == View.VISIBLE) {
            //顶部菜单打开的时候，偏移量更大
            bottomOffsetDp = 120;
        } else {
            bottomOffsetDp = 75;
        }

        if(BrowserApplication.fullScreenEnabled){
            bottomOffsetDp = 15;
        }

        // Example: 75 dp at density 3 is 225 px.
        int bottomOffset = DataMigrationUtils.dpToPx(bottomOffsetDp);

        // The left margin clickX - dp35/3 and top margin clickY - dp35 place the icon just above
        // and a little left of the finger. Example: dp35 = 105 and a click at (800, 800) give left
        // 765 and top 695.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp35, dp35);
        //图标放在点击位置上方
        layoutParams.setMargins((int) clickX - dp35 / 3, (int) clickY - dp35, AppConfig.screenWidth - (int) clickX, AppConfig.screenHeight - ((int) clickY));

        //添加图标到当前界面
        pageFrame.addView(localMarker, layoutParams);

        // Every animator below moves the marker by translation relative to that starting margin,
        // so all targets are distances from the click point.
        AnimatorSet set = new AnimatorSet();
        // Vertical distance is screenHeight - clickY - bottomOffset. With 1920, 800 and 225 (75 dp at
        // density 3) it is 895, and this first stage stops at 895*2/5 = 358 because of integer
        // division.
        ObjectAnimator moveTopAnim = ObjectAnimator.ofFloat(localMarker, "translationY", 0f, (AppConfig.screenHeight-(int) clickY-bottomOffset)*2/5);
        moveTopAnim.setInterpolator(new LinearInterpolator());
        moveTopAnim.setDuration(250);
        // The horizontal target is screenWidth/2 - clickX - dp35/5, toward the middle of the
        // screen. With 1080, 800 and 105 this is 540 - 800 - 21 = -281, and the first stage covers
        // -562/3 = -187 because Java integer division truncates toward zero.
        ObjectAnimator moveRightAnim = ObjectAnimator.ofFloat(localMarker, "translationX", 0f, (AppConfig.screenWidth/2-(int) clickX-(dp35/5))*2/3);
        moveRightAnim.setInterpolator(new LinearInterpolator());
        moveRightAnim.setDuration(250);


        // The second stage continues from the 2/5 point to 10 px short of the full distance (885
        // in the example) while the slide finishes the horizontal move to -281. Both take 300 ms.
        ObjectAnimator dropAnim = ObjectAnimator.ofFloat(localMarker, "translationY", (AppConfig.screenHeight-(int) clickY-bottomOffset)*2/5, (AppConfig.screenHeight-(int) clickY-bottomOffset)-10);
        dropAnim.setInterpolator(new LinearInterpolator());
        dropAnim.setDuration(300);
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(localMarker, "translationX", (AppConfig.screenWidth/2-(int) clickX-(dp35/5))*2/3, (AppConfig.screenWidth/2-(int) clickX-(dp35/5)));
        slideAnim.setInterpolator(new LinearInterpolator());
        slideAnim.setDuration(300);

        // Start and end are equal, so this animator only adds a 1500 ms pause at the landing
        // point. The 1.2x enlargement runs during it.
        ObjectAnimator holdAnim = ObjectAnimator.ofFloat(localMarker, "translationY", (AppConfig.screenHeight-(int) clickY-bottomOffset)-10, (AppConfig.screenHeight-(int) clickY-bottomOffset)-10);
        holdAnim.setInterpolator(new LinearInterpolator());
        holdAnim.setDuration(1500);


        // The final fall goes from 10 px above the landing point to 110 px below it over 600 ms,
        // which takes the marker past the bottom offset.
        ObjectAnimator fallAnim = ObjectAnimator.ofFloat(localMarker, "translationY", (AppConfig.screenHeight-(int)clickY-bottomOffset)-10f, (AppConfig.screenHeight-(int) clickY-bottomOffset)+110f);
        fallAnim.setInterpolator(new LinearInterpolator());
        fallAnim.setDuration(600);

        // The hop rises 50 px above the landing point in 100 ms. hopDownAnim brings it back in
        // another 100 ms.
        ObjectAnimator hopUpAnim = ObjectAnimator.ofFloat(localMarker, "translationY", (AppConfig.screenHeight-(int) clickY-bottomOffset)-10f, (AppConfig.screenHeight-(int) clickY-bottomOffset)-60);
        hopUpAnim.setInterpolator(new LinearInterpolator());
        hopUpAnim.setDuration(100);

        ObjectAnimator hopDownAnim= ObjectAnimator.ofFloat(localMarker, "translationY", (AppConfig.screenHeight-(int) clickY-bottomOffset)-60, (AppConfig.screenHeight-(int)clickY-bottomOffset)-10f);
        hopDownAnim.setInterpolator(new LinearInterpolator());
        hopDownAnim.setDuration(100);

        // fallAnim is the last stage, so the marker is removed only after the whole sequence.
        // Removing it earlier would cut off the later stages.
        fallAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pageFrame.removeView(localMarker);
            }
        });

        //挤压动画
        ObjectAnimator animator_small_x = ObjectAnimator.ofFloat(localMarker, "scaleX", 1f,0.7f);
        ObjectAnimator animator_small_y = ObjectAnimator.ofFloat(localMarker, "scaleY", 1f,0.7f);
        animator_small_y.setInterpolator(new LinearInterpolator());
        animator_small_x.setInterpolator(new LinearInterpolator());
        animator_small_y.setDuration(100);
        animator_small_x.setDuration(100);

        // The enlargement to 1.2x is never reversed, so the marker falls away at the larger size.
        ObjectAnimator animator_big_x = ObjectAnimator.ofFloat(localMarker, "scaleX",  1f,1.2f);
        ObjectAnimator animator_big_y = ObjectAnimator.ofFloat(localMarker, "scaleY",  1f,1.2f);
        animator_big_x.setInterpolator(new LinearInterpolator());
        animator_big_y.setInterpolator(new LinearInterpolator());
        animator_big_x.setDuration(100);
        animator_big_y.setDuration(100);

        // After a 500 ms delay the stages are: diagonal move 250 ms, drop and slide 300 ms, hop up
        // and down 100 ms each, enlarge with the 1500 ms hold, then the 600 ms fall. That is 3350
        // ms from start to removal.
        set.setStartDelay(500);
        set.play(moveTopAnim).with(moveRightAnim);
        set.play(dropAnim).with(slideAnim).after(moveTopAnim);
        set.play(hopUpAnim).after(dropAnim);
        set.play(hopDownAnim).after(hopUpAnim);
        set.play(animator_big_x).with(animator_big_y).with(holdAnim).after(hopDownAnim);
        set.play(fallAnim).after(holdAnim);
        set.start();
    }

    @Override
    public void setHistoryAllowed(boolean allowed) {
        // Stores the flag. showVideoInWebView sets it to true through the host's main controller
        // before loading a video.
        historyAllowed = allowed;
    }

    /**
     * Wires the two inputs this class owns beyond the inherited views: the global
     * VideoDownloadManager listener and the secondary floating button.
     */
    private void initListeners() {

        VideoDownloadManager.getInstance().setGlobalDownloadListener(downloadListener);

        //缩小按钮点击事件
        secondaryButton.setOnClickListener((v)->onVideoButtonClick(v));
    }

   /**
    * Any failure while bringing the video back is printed and swallowed, so a tap on the button
    * never throws out of the click handler.
    */
   private void onVideoButtonClick(View v) {
       try{
              showVideoInWebView();
       }catch (Exception e){
           e.printStackTrace();
       }
    }


    /**
     * The callbacks split into three groups. Pending, start and the first extra event only persist
     * the task. Progress, error and the second and third extra events only sync the player's
     * download button. Pause and success do both. The last three extra events are ignored.
     */
    private IDownloadListener downloadListener = new  IDownloadListener(){
        @Override
        public void onDownloadPending(VideoTaskItem task) {
            // The null check keeps callbacks harmless while the download database is unavailable.
            // See reopenDownloadDb.
            if(downloadTaskStore != null){
                downloadTaskStore.updateTask(task);
            }
        }

        @Override
        public void onDownloadProgress(VideoTaskItem task) {
            updateDownloadState(task);
        }

        @Override
        public void onOtherEvent1(VideoTaskItem task) {
            if(downloadTaskStore != null){
                downloadTaskStore.updateTask(task);
            }
        }

        @Override
        public void onDownloadStart(VideoTaskItem task) {
            if(downloadTaskStore != null){
                downloadTaskStore.updateTask(task);
            }
        }

        @Override
        public void onDownloadPause(VideoTaskItem task) {
            updateDownloadState(task);
            if(downloadTaskStore != null){
                downloadTaskStore.updateTask(task);//修改本地数据库的下载状态
            }
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem task) {
            updateDownloadState(task);
            if(downloadTaskStore != null){
                downloadTaskStore.updateTask(task);//修改本地数据库的下载状态
            }
        }

        @Override
        public void onDownloadError(VideoTaskItem task) {
            updateDownloadState(task);
            try {
                // The failure report carries the encoded video URL and the current page URL. Any
                // exception while building or sending it is printed, so a failed report does not
                // affect the error callback.
                StatsReporter.get(activity, ActivityStateUtil.statsBaseUrl+"videodownfail?browsertype="+activity.getPackageName()+"&videourl="+ URLEncoder.encode(task.getUrl(),"utf-8")+"&weburl="+URLEncoder.encode(PhoneBrowserUi.this.browserHost.getCurrentTab().webView.getUrl(),"utf-8"));
            }catch (Exception d){
                d.printStackTrace();
            }
        }

        @Override
        public void onOtherEvent2(VideoTaskItem task) {
            updateDownloadState(task);
        }

        @Override
        public void onOtherEvent3(VideoTaskItem task) {
            updateDownloadState(task);
        }

        @Override
        public void onOtherEvent4(VideoTaskItem task) {

        }

        @Override
        public void onOtherEvent5(VideoTaskItem task) {

        }

        @Override
        public void onOtherEvent6(VideoTaskItem task) {

        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Permission results are handed to the title bar only.
        this.titleBar.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Re-reads colours from the activity's current theme and pushes them to the bottom bar, popup
     * menu, title bar, search screen, every tab and every tab's home fragment. It must run after
     * activity.setTheme, as applyThemeMode does, or the old theme's values are resolved.
     */
    private void applyTheme() {
        TypedValue colorValue = new TypedValue();
        TypedValue dialogSelectorValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();

        // With resolveRefs true, attribute references are followed to final values before they are
        // handed on.
        theme.resolveAttribute(R.attr.mainbg, colorValue, true);
        theme.resolveAttribute(R.attr.dialog_selector, dialogSelectorValue, true);

       bottomBar.refreshTheme();
        BottomMenuDialog popupMenu = getPopupMenu();
        if (popupMenu != null){
            popupMenu.applyBackground(dialogSelectorValue);
        }
        titleBar.applyTheme();
        if(searchScreen != null){
            searchScreen.applyTheme(colorValue);
        }

        HomeFragment homeFragment;
        // Assumes the hosting activity is a FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < this.getTabManager().getTabCount(); i++) {
            this.getTabManager().getTabAt(i).applyTheme();


            // Home fragments are looked up by the tag "home" plus the tab object's hashCode. Tabs
            // without such a fragment are skipped.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home" + this.getTabManager().getTabAt(i).hashCode());
            if (homeFragment != null) {
                homeFragment.applyTheme();
            }
        }

        try {
            // Reports a theme change to the stats endpoint. Failures are printed and ignored.
            StatsReporter.get(activity, ActivityStateUtil.statsBaseUrl+"clickChangeModel?browsertype="+activity.getPackageName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Keys other than back return false so the system still handles them. Menu runs
        // onMenuAction, which does nothing here, and then closes the find bar (action 4) while it is open.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (!isNavShowing() && !isSearchShowing()) {
                    onMenuAction();
                }
                if (BrowserApplication.findBarOpen) {
                    onFindAction(4);
                }
            }
            return false;
        }

        // Back goes to handlers in priority order, and the first that acts consumes it: the
        // current MyJzvdStd player, Jzvd.backPress, a custom view, the tab switcher, the search
        // screen, the title search bar, fullscreen video, reader mode, and finally exit handling
        // or page history.
        try {
            if(Jzvd.CURRENT_JZVD!=null &&  Jzvd.CURRENT_JZVD instanceof MyJzvdStd){
                MyJzvdStd myJzvdStd = (MyJzvdStd) Jzvd.CURRENT_JZVD;
                if(myJzvdStd.handleBackPressed()){
                    //由播放器处理返回键
                    return true;
                }
            }
            if(Jzvd.backPress()){
                return true;
            }
        } catch (Exception e) {
            // A player error is printed and the chain goes on, so back still reaches the handlers
            // below.
            e.printStackTrace();
        }
        if (isCustomViewShowing()) {
            hideCustomView();
            return true;
        }

        if (isNavShowing()) {
            // Closing the switcher by back returns to the current tab. updateTheme is true, so
            // reader mode is also closed.
            switchTab(tabManager.getCurrentIndex(),false,true);
            return true;
        }

        // 按手机返回键后判断搜索框是否显示，显示则取消显示
        if (isSearchShowing()) {
            hideSearchScreen();
            return true;
        }

        if (this.titleBar != null && titleBar.isSearchBarShowing()) {
            this.titleBar.hideSearchBar();
            return true;
        }
        if(FullscreenChecker.isFullscreen(activity)){
            //全屏播放时退出全屏
            exitFullscreenVideo();
            return true;
        }
        if (NovelTranscodeConfig.readMode) {
            //阅读模式按返回键,切换到浏览模式
            browserHost.closeReader(true);
            return true;
        }

        final Tab currentTab = getCurrentTab();
        // On the home page back never navigates. It either opens the exit dialog or runs the
        // press-twice count, depending on the exit-dialog setting.
        if (currentTab.isHomePage()) {
            if (ConfigPrefs.isExitDialogEnabled(activity)) {
                //弹出退出确认框
                showExitDialog();
            }else{
                // backPressCount alternates between 0 and 1. The first press on the home tab shows
                // a toast and posts a message delayed 2000 ms, and a second press posts another
                // after 100 ms and resets the count. resetBackPressCount also resets it.
                if (backPressCount == 0) {
                    DataMigrationUtils.showShortToast(activity.getString(R.string.second_eixt_app));
                    backPressCount = 1;
                    messenger.postEmptyDelayed(R.integer.msg_back_press_expired, 2000);
                } else {
                    messenger.postEmptyDelayed(R.integer.msg_exit_app, 100);
                    backPressCount = 0;
                }
            }
        } else {
            // While adBlockPanelShown is set, which onSelectText does, back on a non-home tab does
            // nothing but is still consumed.
            if (!BrowserApplication.adBlockPanelShown) {
                currentTab.goBack();
            }
        }

        // Back is always reported as handled here, even when nothing happened.
        return true;
    }
    //全屏播放/小播放
    public void exitFullscreenVideo() {

        // Does nothing when no player exists.
        if(videoPlayer != null){
            videoPlayer.exitFullscreen(1,true);
        }
    }
    @Override
    public void onUrlSubmit(String url) {
        try {
            // Receives text decoded from a long-pressed image and offers it as the menu's QR item.
            // Empty text is ignored, and any exception is printed.
            if (!TextUtils.isEmpty(url)) {

                imageMenu.showQrItem(url);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindTabWebView(Tab tab) {
        // Tabs without a web view are skipped. Otherwise the web view is attached to mainLayout
        // with this UI.
        BrowserWebView browserWebView = tab.getWebView();
        if (browserWebView != null) {
            browserWebView.bindContainer(mainLayout, this);
        }
    }
    public void showSearchScreen(int position) {
        // Returns at once if the search screen is already visible, so repeated calls do not reset
        // its page.
        if (isSearchShowing()) {
            return;
        }
      // The first call builds the screen and adds it to topBarContainer at full size. Later calls
      // reuse it, switch to the requested page and refresh it. Either way the container is shown
      // and raised above its siblings.
      if(searchScreen == null) {
          searchScreen = new NewSearchScreen(activity, browserHost, this,position);
          RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.MATCH_PARENT);
          topBarContainer.addView(searchScreen, layoutParams);
          topBarContainer.bringToFront();
          topBarContainer.setVisibility(View.VISIBLE);
      }else{
          searchScreen.setVisibility(View.VISIBLE);
          searchScreen.setCurrentPage(position);
          searchScreen.refresh();
          topBarContainer.setVisibility(View.VISIBLE);
          topBarContainer.bringToFront();
      }
        // If the title input is empty, the history view is detached and dropped, so the search
        // page is not covered by stale history.
        if(historyView!= null){
            if(titleBar.inputEdit.getText().toString() == null || "".equals(titleBar.inputEdit.getText().toString())){
                //搜索页开启的时候，历史记录关闭
                topBarContainer.removeView(historyView);
                historyView = null;
            }
        }
    }

    public void openSearchScreen() {
        // Page 0 is the default search page.
        showSearchScreen(0);
    }

    public void openUrl(String url) {
        // Hides search first so the loaded page is not covered by the search screen.
        hideSearchScreen();
        browserHost.navigateTab(null, url);
    }

    @Override
    public void closeHistoryView() {
        // Needs both the view and the container. historyShowing is left unchanged here, and
        // searchHistory manages it.
        if(historyView != null){
            if(topBarContainer != null){
                topBarContainer.removeView(historyView);
                historyView = null;
            }

        }
    }

    @Override
    public void applyThemeMode(String mode) {
        // The mode must be exactly "day" or "night". Any other value changes neither the theme nor
        // nightMode, yet the nightMode value already held is still passed on and applyTheme still
        // runs.
        if ("day".equals(mode)) {
            activity.setTheme(R.style.AppTheme);
            themeManager.applyDayTheme();
            contentLayout.setBackgroundColor(Color.parseColor("#f4f3f3"));
            BrowserApplication.nightMode = false;
        }else if ("night".equals(mode)) {
            activity.setTheme(R.style.AppTheme_Night_MobileSafe);
            themeManager.applyNightTheme(); // 切换主题
            // Night mode also offers the brightness dialog, which returns at once on API 31 and
            // above.
            showBrightnessDialog();
            contentLayout.setBackgroundColor(Color.BLACK);
            BrowserApplication.nightMode = true;
        }

        // The new nightMode is passed on before applyTheme re-reads the theme attributes.
        ThemeUtils.setNightMode(activity, BrowserApplication.nightMode);
        applyTheme();
    }

    @Override
    public void refreshSearchScreen() {
        if (searchScreen != null) {
            // Does nothing until the search screen has been created.
            searchScreen.refresh();
        }
    }

    @Override
    public void onExitRequest() {
        showExitDialog();
    }

    public void switchTab(int index, boolean immediate, boolean updateTheme) {
        // Cleared first, so a switch attempt also ends the pending state set by showNavScreen.
        navPending = false;
        // 导航页动画未结束时不切换
        if (!this.isNavShowing() || navAnimating) return;

        // -1 means the tab that is current now. Example: the no-room branch of the context menu
        // passes -1 just to close the switcher.
        if (index == -1) {
            index = tabManager.getCurrentIndex();
        }
        final Tab targetTab = browserHost.getTabManager().getTabAt(index);


        // With immediate false, or when no tab is found, the tab is switched and bound and the
        // switcher slides out. With immediate true and an existing tab, none of that happens and
        // the switcher stays.
        if (null == targetTab || !immediate) {
            if (null != targetTab) {

                switchToTab(targetTab);
                bindTab(targetTab);
            } else if (tabManager.getTabCount() > 0) {
                switchToTab(tabManager.getCurrentTab());
                bindTab(tabManager.getCurrentTab());
            }
                // pageFrame is made visible before the slide-out, so the page shows underneath
                // while the switcher fades.
                pageFrame.setVisibility(View.VISIBLE);
                animateNavOut();
        }
        // updateTheme true also leaves reader mode without a page refresh argument of true.
        if(updateTheme) {
            browserHost.closeReader(false);//退出阅读模式
        }
        lastTabIndex = index;
        this.onResume();
    }

    private void bindTab(Tab tab) {
        if (navPending) {
            // Reached only when navPending is still set at this point. Re-activates the tab in the
            // inherited currentTab field rather than the tab passed in.
            tabManager.activateTab(currentTab);
        }
        BrowserWebView browserWebView = tab.getWebView();
        // A tab without a web view is not bound.
        if (browserWebView == null) {
            return;
        }
        browserWebView.bindContainer(mainLayout, this);
    }

    @Override
    public void showNavScreen() {
        // Marks the switcher as pending until switchTab next runs.
        navPending = true;
        navScreen = new NavScreen(activity, browserHost, this);

        // Each call replaces the whole content of hostFrame with a new NavScreen.
        hostFrame.removeAllViews();
        hostFrame.addView(navScreen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        hostFrame.setVisibility(View.VISIBLE);

        // The current tab's preview is captured while the switcher opens, so the tab list can show
        // an up-to-date picture.
        currentTab.capturePreview();

        hostFrame.bringToFront();
        hostFrame.setBackgroundColor(Color.parseColor("#c3000000"));//设置透明背景色

        animateNavIn();
    }



    private int lastTabIndex;
    /**
     * True only from the start of animateNavOut until it ends. switchTab refuses to run while it
     * is set.
     */
    private boolean navAnimating;

    private void animateNavIn() {
        // hostFrame fades from 0.3 to full and the switcher slides in from half the screen width.
        // Both take 370 ms with deceleration. Unlike animateNavOut it does not set navAnimating.
        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(hostFrame, "alpha", 0.3f, 1f);
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(navScreen, "x", ConfigPrefs.getScreenWidth(activity) / 2, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(370);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(bgAnim, translateAnim);
        animatorSet.start();
    }

    private void animateNavOut() {
        // The switcher slides right by half the screen width while both it and hostFrame fade to 0
        // over 370 ms.
        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(hostFrame, "alpha", 1f, 0f);
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(navScreen, "x", 0f,
            ConfigPrefs.getScreenWidth(activity) / 2);
        ObjectAnimator translateBg = ObjectAnimator.ofFloat(navScreen, "alpha",
            1f , 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(370);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(translateBg, translateAnim, bgAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both views are hidden only after the animation ends, which also makes
                // isNavShowing false.
                navAnimating = false;
                navScreen.setVisibility(View.GONE);
                hostFrame.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
        // Set right after start(). The end callback that clears it runs later on the UI thread, so
        // the order is safe.
        navAnimating = true;
    }

    public boolean isSearchShowing() {
        // Visibility alone decides. Before the first showSearchScreen the screen does not exist
        // and this is false.
        return searchScreen != null && searchScreen.getVisibility() == View.VISIBLE;
    }
    private void showTab(Tab tab) {
        // The index is read before the tab is activated. A tab that is already current is not
        // activated again; the view just returns to it.
        int tabIndex = getTabManager().indexOfTab(tab);
        if (tab != this.getCurrentTab()) {
            browserHost.activateTab(tab);
            switchTab(tabIndex, false, true);
        } else {
            // The tab is already current, so only the switcher is closed. The index saved below is
            // still this tab's position.
            switchTab(-1, false, true);
        }
        // The saved index is the position read before the switch.
        ConfigPrefs.setCurrentPosition(activity, tabIndex);
        ConfigPrefs.setTabCount(activity, getTabManager().getTabCount());
    }
    @Override
    public void showVideoPlayer(Bundle videoInfo) {
        // Returns with no player while the home page is showing.
        if (BrowserApplication.homePageShown) {
            return;
        }
        AppPrefs.init(activity);
        // Reads whether the video should play in a floating system window instead of inside the
        // page. The value is kept for closeVideoPlayer.
        floatMode = AppPrefs.getOpenVideoKeepSuspends(activity);
        // isWifiConnected can return null when the network type is unknown. The mobile-data toast
        // shows only when Wi-Fi is known to be off.
        if(DataMigrationUtils.isWifiConnected(activity)!= null && ! DataMigrationUtils.isWifiConnected(activity)){
            Toast.makeText(activity,"正在使用流量播放",Toast.LENGTH_SHORT).show();
        }
        ConfigPrefs.setMyVideoPlayerNoDestroy(activity, true);
        // Portrait is forced before any player work. closeVideoPlayer later restores the
        // orientation saved by ConfigPrefs.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        try {
            // Portrait is saved as the orientation to restore only when none is saved yet and the
            // orientation is not fixed.
            if(!ConfigPrefs.isOrientationSaved(activity) && !ConfigPrefs.isOrientationFixed(activity)){
                ConfigPrefs.saveOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            }

            String videoUrl = videoInfo.getString("videoUrl");
            if(bottomBar != null ){
                // A URL containing "mp3" is treated as audio. The bottom bar is not marked as
                // playing video and the orientation button is not shown.
                if(!videoUrl.contains("mp3")){
                    bottomBar.videoPlaying = true;
                    orientationButton.setVisibility(View.VISIBLE);
                    orientationButton.setImageResource(R.drawable.video_icon_bkplay);
                }
            }

            // The application context's WindowManager is used, the same one closeVideoPlayer uses
            // to remove the floating window.
            WindowManager windowManager = (WindowManager) BrowserApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
            try {
                if(videoPlayer != null) {
                    // The same URL already loaded ends the whole method here, keeping the current
                    // player. Another URL first detaches the old player from its floating window
                    // or parent view.
                    if(videoPlayer.jzDataSource.getCurrentUrl().toString().equals(videoUrl)){
                        return;
                    }
                    if (floatMode) {
                        LinearLayout floatWindow = (LinearLayout) videoPlayer.getParent();
                        floatWindow.removeAllViews();
                        windowManager.removeView(floatWindow);
                    } else {
                        ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
                    }
                    videoPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int videoWidth = ActivityStateUtil.getScreenWidth(activity);
            // A 16:9 frame across the screen width. Example: width 1080 gives 1080 * 9 / 16 = 607
            // by integer division.
            int videoHeight = videoWidth * 9 / 16;

            BrowserWebView currentWebView = browserHost.getCurrentTab().webView;

            int orientation = DataMigrationUtils.getScreenOrientation(activity);
           // playVideo reuses or creates the player, so videoPlayer is set from here on.
           playVideo(videoUrl,currentWebView.getTitle(),orientation, currentWebView);
            // Landscape always starts fullscreen. Portrait does so only when pendingPlay is set,
            // and that flag is cleared below.
            if(orientation== Configuration.ORIENTATION_LANDSCAPE  || (orientation== Configuration.ORIENTATION_PORTRAIT  && pendingPlay)){
                videoPlayer.enterFullscreen();
            }

            // autoPlay starts playback and adds a play record for the page URL. Without it the
            // player is only prepared.
            if (videoInfo.getBoolean("autoPlay")) {
                videoPlayer.startVideo();//播放视频

                PlayRecordUtils.addRecord(activity,1,currentWebView.getUrl());
            }
            pendingPlay=false;


            if (floatMode) {

                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                final WindowManager.LayoutParams floatParams = new WindowManager.LayoutParams();
                // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26. Older versions use
                // TYPE_SYSTEM_ALERT.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else{
                    floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                floatParams.format= PixelFormat.RGBA_8888;

                floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |   //悬浮窗不需要获取焦点
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |   //悬浮窗外的触摸传给下层
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |  //布局在整个屏幕内
                        WindowManager.LayoutParams.FLAG_FULLSCREEN;         //全屏
                floatParams.gravity = Gravity.TOP;//悬浮窗默认位置
                // The window size and position come from saved preferences. The player gets the
                // params and the WindowManager so it can update its own window later.
                floatParams.width =  AppPrefs.getVideoPipWidth(activity);
                floatParams.height = AppPrefs.getVideoPipHeight(activity);

                floatParams.x = AppPrefs.getVideoPipX(activity);//悬浮窗默认显示位置
                floatParams.y = AppPrefs.getVideoPipY(activity);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.addView(videoPlayer,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                videoPlayer.setFloatWindow(floatParams,windowManager);

                windowManager.addView(linearLayout,floatParams);



            }else{
                // Inline mode puts the player, wrapped in a LinearLayout, into the web view's
                // parent with a full-width 16:9 size.
                FrameLayout webViewParent = (FrameLayout) currentWebView.getParent();
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(videoWidth, videoHeight, 0, 0);


                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.addView(videoPlayer,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

                webViewParent.addView(linearLayout, layoutParams);
                currentWebView.setTag("0");
                BrowserState.videoWindowShowing = true; //播放视频窗口显示状态
                // The wrapper is hidden first so AnimUtils.showWithAnim can animate it in from
                // hidden.
                linearLayout.setVisibility(View.GONE);
                AnimUtils.showWithAnim(linearLayout);
            }
            // The first-open flag forces fullscreen once and is then cleared, so later videos
            // follow the orientation rules above.
            if (ConfigPrefs.getFullFirstOpen(activity)) {
                videoPlayer.enterFullscreen();
                ConfigPrefs.setFullFirstOpen(activity, false);
            }
            ErrorLogger.onEvent(activity, "video_playvideo");
        } catch (Exception e) {
            // Any failure leaves the window state marked as not showing.
            BrowserState.videoWindowShowing = false;//播放视频窗口显示状态
            e.printStackTrace();
        }


    }


    /**
     * Reuses the player stored on the web view, or creates one bound to this UI and stores it
     * there, so one web view keeps one player. Any exception is reported through ErrorLogger,
     * leaving whatever was set before it.
     */
    private void playVideo(String videoUrl,String title,int orientation,BrowserWebView webView) {

        try{
            JZDataSource dataSource = new JZDataSource(videoUrl, title);
            videoPlayer  = webView.getMyJzvdStd();
            if(videoPlayer == null){
                videoPlayer  = new MyJzvdStd(
                        activity,
                        this.browserState
                );
                videoPlayer .setUI(this);
                webView.setMyJzvdStd(videoPlayer);
            }

            videoPlayer.setLeftSuspendAutoPlaying(1);
            videoPlayer.setCurrentUrl(webView.getUrl());//保存当前页面地址
            // currentVideoUrl decides which download callbacks updateDownloadState passes on to
            // this player.
            currentVideoUrl = videoUrl;

            int state = 0;//默认下载状态
            // The static Jzvd flag is reset before every setUp.
            Jzvd.WIFI_TIP_DIALOG_SHOWED = false;
            videoPlayer.setUp(dataSource,0,BrowserState.getMediaInterface());//播放视频
            state = downloadTaskStore.getTaskState(videoUrl);

            // -2 is the store's answer for a URL with no download record, and the button then
            // shows the default state 0.
            if(state == -2) {
                state = 0;//没有下载记录时使用默认状态
            }

            if(null != videoPlayer) {
                videoPlayer.setDownloadState(state);
            }

            //隐藏悬浮播放按钮
            secondaryButton.setVisibility(View.INVISIBLE);

        }catch (Exception e){
            ErrorLogger.reportError(activity,e);
        }

    }

    public void onMenuAction() {

    }

    /**
     * The single active player, or null. playVideo sets it, while closeVideoPlayer and a
     * replacement in showVideoPlayer clear it.
     */
    private MyJzvdStd videoPlayer;
    /**
     * Kept between calls so repeated back presses reuse one dialog. Its onClosed callback clears
     * it so the next call builds a new one.
     */
    private ExitDialog exitDialog;

    /**
     * 退出app时的对话框
     */
    private void showExitDialog() {

        try {
            if (exitDialog == null) {
                exitDialog = new ExitDialog(activity, this.browserHost, new ExitDialog.Callback() {

                    @Override
                    public void onClosed() {
                        exitDialog = null;
                    }

                });

            }
            // Touches outside do not dismiss the exit dialog.
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void bindWebView(WebView webView) {
        ((BrowserWebView) webView).bindContainer(mainLayout, this);
    }

    /**
     * When set, the next showVideoPlayer starts fullscreen even in portrait. That call always
     * clears it.
     */
    private boolean pendingPlay;

    @Override
    public void handleDownloadEvent(ItemEvent event) {
        // Only two event types are acted on. Others fall to default and are ignored.
        final String eventType = event.getType();
        switch (eventType) {
            case "ClickWaitWifiDownload":

                //防止Activity已经被回收
                if(activity == null || downloadTaskStore == null){
                    if(videoPlayer != null){
                        videoPlayer.setDownloadState(6);
                    }
                    return;
                }

                VideoTaskItem taskItem = event.getItem();
                //加入到等待中，不开启任务，等待wifi下载状态为7
                DataMigrationUtils.showToastDelayed(activity,"缓存任务已创建，将在接入WIFI后缓存", 4000);

                // Connect type is 1 when Wi-Fi is known to be off and 0 when it is on. It is left
                // as it was when the state is unknown.
                Boolean wifiConnected = DataMigrationUtils.isWifiConnected(activity);
                if (wifiConnected != null) {
                    taskItem.setConnectType(!wifiConnected ? 1 : 0);
                }


                // The task is stored in state 7 and no download is started.
                taskItem.setTaskState(7);
                downloadTaskStore.insertTask(taskItem);
                ConfigPrefs.setShowDownloadNotice(activity, true);
                // The notice flag was just set, so this refresh shows the badge.
                refreshDownloadBadge();
                break;
            case "ClickDownload":
                try {
                    //防止Activity已经被回收
                    if(activity == null || downloadTaskStore == null){
                        if(videoPlayer != null){
                            videoPlayer.setDownloadState(6);
                        }
                        return;
                    }
                    VideoTaskItem item = event.getItem();
                // The flying-marker animation plays before the task is stored and started.
                this.playDownloadMarkerAnimation();
                Boolean wifiNow = DataMigrationUtils.isWifiConnected(activity);
                if (wifiNow != null) {
                    item.setConnectType(wifiNow ? 0 : 1);
                }
                    ConfigPrefs.setShowDownloadNotice(activity, true);
                    refreshDownloadBadge();
                downloadTaskStore.insertTask(item);
                // The task is stored first and then started, so the listener's updateTask calls
                // find an existing row. The button then shows state 3.
                VideoDownloadManager.getInstance().startDownload(item);
                    if(videoPlayer != null) {
                        videoPlayer.setDownloadState(3);
                    }

                } catch (Exception e) {
                    // Any failure shows a retry toast and puts the button in state 6.
                    if(activity != null){
                        Toast.makeText(activity,"缓存失败，请重新缓存",Toast.LENGTH_SHORT).show();
                        if (videoPlayer != null) {
                            videoPlayer.setDownloadState(6);
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    public void updateAdblockRules(Context context){
        // Delegates to the host.
        browserHost.updateAdblockRules(context);
    }

    public void downloadAdblockLibrary(Context context) {
        // Delegates to the host.
        browserHost.downloadAdblockLibrary(context);
    }

    @Override
    public void pauseVideo() {
        // Does nothing without a player.
        if(videoPlayer != null){
            videoPlayer.pausePlayback();
        }
    }


    /**
     * 添加收藏
     */
    @Override
    public void openAddFavorite() {
        // Opens the add-favourite screen with the current page's title and URL. Nothing happens
        // when there is no current tab.
        if (currentTab != null) {
            Intent intent = new Intent(activity, AddFavoriteActivity.class);
            String title = currentTab.getPageInfo().title;
            String url = currentTab.getPageInfo().url;
            intent.putExtra("collecttype", 2);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("parentfileid", 0);
            intent.putExtra("createfoldername","收藏");
            ActivityStateUtil.startActivity(activity, intent);
        }
    }

    @Override
    public void dismissImageMenu() {
        // Does nothing if no menu was ever built.
        if (imageMenu != null) {
            imageMenu.dismissMenu();
        }
    }


    /**
     * Re-read from preferences in showVideoPlayer and closeVideoPlayer, so both use the setting
     * that was current at that moment.
     */
    private Boolean floatMode = Boolean.FALSE;
    @Override
    public void closeVideoPlayer(boolean viewIsFull) {
        try {
            floatMode = AppPrefs.getOpenVideoKeepSuspends(activity);
            if(videoPlayer != null) {

                String url = "";
                try {
                    // Falls back to the empty string if the page URL cannot be read. The same
                    // value goes to the comment dialog and the feedback screen's "recentlyurl"
                    // extra.
                    url = getCurrentTab().webView.getUrl();
                }catch (Exception e) {
                    e.printStackTrace();
                }

                String finalUrl = url;
                CommentDialogs.show(activity, url,1, new CommentDialogs.Callback() {
                    @Override
                    public void onFeedback() {
                        Intent feedbackIntent = new Intent(activity, FeedBackActivity.class);
                        feedbackIntent.putExtra("recentlyurl", finalUrl);
                        activity.startActivity(feedbackIntent);

                    }
                });

                // In the shrink path videoPlayer stays set until the animation ends, while the
                // steps after this if/else run at once.
                if (viewIsFull && !floatMode) {
                    videoPlayer.setControlsVisible(false);

                    MyJzvdStd.detachFrom(getCurrentTab().webView);

                    AnimUtils.shrinkToButton(videoPlayer, (View) videoPlayer.getParent(), orientationButton, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                BrowserState.videoWindowShowing = false;
                                if (videoPlayer != null) {
                                    // With the app's own player enabled, audio (URL containing
                                    // "mp3") offers the secondary button and video offers the
                                    // orientation button as a play button. Otherwise both are
                                    // hidden.
                                    if (AppPrefs.getOpenOurVideoPlayer(activity)) {
                                        if (videoPlayer.jzDataSource.getCurrentUrl().toString().contains("mp3")) {
                                            secondaryButton.setVisibility(View.VISIBLE);
                                            secondaryButton.setClickable(true);
                                        } else {
                                            orientationButton.setVisibility(View.VISIBLE);
                                            orientationButton.setImageResource(R.drawable.video_play_bottom_bt);
                                            orientationButton.setClickable(true);
                                        }
                                    } else {
                                        orientationButton.setVisibility(View.GONE);
                                        secondaryButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    orientationButton.setVisibility(View.GONE);
                                    secondaryButton.setVisibility(View.GONE);
                                }
                                // Cleared only after the buttons are chosen, because the choice
                                // reads the player's URL.
                                videoPlayer = null;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }else {

                    if (floatMode) {
                        videoPlayer.setControlsVisible(false);
                        MyJzvdStd.detachFrom( getCurrentTab().webView);
                        BrowserState.videoWindowShowing = false;

                        LinearLayout linearLayout = (LinearLayout) videoPlayer.getParent();
                        linearLayout.removeAllViews();

                        WindowManager windowManager = (WindowManager) BrowserApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
                        // The wrapper is emptied before it is removed from the WindowManager.
                        windowManager.removeView(linearLayout);


                    } else {
                        MyJzvdStd.detachFrom( getCurrentTab().webView);
                        BrowserState.videoWindowShowing = false;
                        ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);

                    }


                    // The page URL is resolved through VideoUrlResolver before it is compared with
                    // the player's data source URL. The resume button appears only for a match.
                    SQLiteDatabase database = VideoDbHelper.getInstance().getDatabase();
                    VideoUrlResolver videoUrlResolver = new VideoUrlResolver(database, BrowserApplication.getInstance());
                    String pageVideoUrl = browserHost.getCurrentTab().getUrl();
                    pageVideoUrl = videoUrlResolver.resolve(pageVideoUrl);
                    // A match also needs the home page not to be showing and the own-player
                    // setting to be on. Audio then gets the secondary button and video gets the
                    // orientation button.
                    if (videoPlayer != null && videoPlayer.jzDataSource.getCurrentUrl().equals(pageVideoUrl) && !BrowserApplication.homePageShown && AppPrefs.getOpenOurVideoPlayer(activity)) {
                        if (videoPlayer.jzDataSource.getCurrentUrl().toString().contains("mp3")) {
                            secondaryButton.setVisibility(View.VISIBLE);
                            secondaryButton.setClickable(true);
                        } else {
                            orientationButton.setVisibility(View.VISIBLE);
                            orientationButton.setImageResource(R.drawable.video_play_bottom_bt);
                            orientationButton.setClickable(true);
                        }
                    } else {
                      // A match with the setting off only changes the icon, and both buttons are
                      // hidden anyway.
                      if( videoPlayer != null && videoPlayer.jzDataSource.getCurrentUrl().equals(pageVideoUrl) && !BrowserApplication.homePageShown){
                          orientationButton.setImageResource(R.drawable.video_play_bottom_bt);
                      }
                        orientationButton.setVisibility(View.GONE);
                        secondaryButton.setVisibility(View.GONE);
                    }
                    // Cleared last, after its URL was used for the comparison.
                    videoPlayer = null;

                }
                // Undoes the no-destroy flag set by showVideoPlayer.
                ConfigPrefs.setMyVideoPlayerNoDestroy(activity, false);
                // Re-applies the orientation saved when playback started.
                DeviceUtils.applyOrientation(activity,ConfigPrefs.getSavedOrientation(activity));

                // The current page's zoom is reset to the shared pageZoom value.
                getCurrentTab().webView.setPageZoom(ActivityStateUtil.pageZoom);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Syncs the player's download button only when the event's task URL equals currentVideoUrl. A
     * store that has no record of that URL (-2) resets the button to 0, and otherwise it takes the
     * task's own state. Example: a success event for another page's video changes nothing here.
     */
    public void updateDownloadState(VideoTaskItem task) {
        //当前视频的下载状态发生改变时,同步下载按钮的最新状态
        if(videoPlayer != null && task != null && downloadTaskStore != null){
            if(!TextUtils.isEmpty(currentVideoUrl) && currentVideoUrl.equals(task.getUrl())){
                if(downloadTaskStore!=null && downloadTaskStore.getTaskState(task.getUrl())==-2){
                    videoPlayer.setDownloadState(0);
                }else{
                    videoPlayer.setDownloadState(task.getTaskState());//更新下载进度时同步更新播放控制条
                }
            }
        }

    }

    @Override
    public void refreshDownloadBadge() {

        // The badge shows while either the download notice or the image notice flag is set.
        if(ConfigPrefs.getShowDownloadNotice(activity) || ConfigPrefs.getShowImgNotice(activity)){
            bottomBar.setDownloadBadge(true);
        }else{
            bottomBar.setDownloadBadge(false);
        }
        // Network state comes from the static networkAvailable flag, read at the time of this
        // call.
        if(BrowserApplication.networkAvailable){
            bottomBar.setNetworkState(true);
        }else{
            bottomBar.setNetworkState(false);
        }
    }

    @Override
    public void showContextMenu(View view, String url, String title, int dataType) {

        // The save name is a random UUID with an extension taken from the URL. ".gif" is checked
        // first, so "a.png?x.gif" becomes a .gif. Anything else becomes .jpg. A null URL keeps the
        // previous name.
        if (url != null) {
            if (url.contains(".gif")) {
                imageFileName = UUID.randomUUID().toString() + ".gif";
            } else if (url.contains(".png")) {
                imageFileName = UUID.randomUUID().toString() + ".png";
            } else {
                imageFileName = UUID.randomUUID().toString() + ".jpg";
            }
        }
        String pageUrl = getCurrentTab().getUrl();
        // With the link menu disabled, dataType 2 shows no menu at all. The image name chosen
        // above is still updated.
        if(dataType == 2 &&!ConfigPrefs.isLinkMenuEnabled(activity)){
            return;
        }
        // The last argument is the page URL read before the menu existed. The boolean argument
        // tells the menu whether a URL was pressed.
        imageMenu = new ImageMenu(activity, 5, -2, -2, url != null,dataType,title,pageUrl);
        imageMenu.setListener(new ImageMenu.Listener() {

            @Override
            public void onSaveImage() {
                // Without mounted storage only a toast is shown.
                if (!DeviceUtils.isStorageAvailable()) {

                    Toast.makeText(activity, activity.getString(R.string.unmountsdcard), Toast.LENGTH_SHORT).show();
                } else {

                    Tab currentTab = PhoneBrowserUi.this.currentTab;

                    // The image is saved under the current storage path with the name chosen when
                    // the menu opened. Results come back through messenger.
                    ImageSaver.saveImage(messenger, currentTab.webView.getUrl(), url, AppConfig.currentStoragePath + imageFileName);
                }

            }

            @Override
            public void onOpenInNewTab() {
                // Posted to the main looper so tab creation and switching run on the UI thread.
                // Reader mode is closed whether or not a tab was added.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getTabManager().canAddTab()) {
                            Tab newTab = getTabManager().createTab(title, false);
                            showTab(newTab);
                            updateTabCount();
                        } else {
                            showTabLimitToast();
                            // At the tab limit, switchTab(-1) closes the switcher if it is open
                            // and stays on the current tab.
                            switchTab(-1, false, true);
                        }
                        browserHost.closeReader(false);
                    }
                });
            }

            @Override
            public void onSelectText() {
                BrowserApplication.adBlockPanelShown = true; // 屏蔽其他的浏览器交互
                BrowserWebView currentWebView = getCurrentTab().getWebView();
                // The top bar is shown before selection starts and before the panel opens.
                showTopBar();
                currentWebView.startTextSelection();
                showAdBlock();
            }

            @Override
            public void onQrResult(String trim) {
                // QR text from the menu takes the same path as a camera scan.
                handleScanResult(trim);

            }

            @Override
            public void onOpenInBackground() {
                // Creates the tab without showing it, so the user stays on the current page. Only
                // the tab count is refreshed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getTabManager().canAddTab()) {

                            getTabManager().createTab(title, false);
                            updateTabCount();

                        } else {
                            showTabLimitToast();
                        }
                    }
                });
            }
        });
        try {
            // The menu opens at the last touch point, read from BrowserWebView's static fields.
            final float clickX = BrowserWebView.touchX;
            final float clickY = BrowserWebView.touchY;
            imageMenu.showAtLocation(view, Gravity.NO_GRAVITY, (int) clickX, (int) clickY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (url != null) {
            // a QR code found in the pressed image shows the menu's QR item (onUrlSubmit)
            ImageSaver.decodeQrCode(this, pageUrl, url);
        }

    }

    @Override
    public void resetBackPressCount() {
        // Called from outside to cancel a pending press-twice exit, so the next back press shows
        // the toast again.
        backPressCount = 0;


    }

    public void stopVideo() {
        try {
            // Releases every Jzvd player, not only this one, and does so only when this class
            // holds a player. videoPlayer itself is not cleared.
            if (videoPlayer != null) {
               MyJzvdStd.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVideoInWebView() {
        // Without a player, the current page URL is resolved to a video URL and the tab loads that
        // video. With a player, the player grows back out of the orientation button.
        if(videoPlayer == null) {

            try {
                SQLiteDatabase database = VideoDbHelper.getInstance().getDatabase();
                VideoUrlResolver videoUrlResolver = new VideoUrlResolver(database, BrowserApplication.getInstance());
                // History recording is turned on through the host's main controller before the
                // video loads.
                browserHost.getMainController().setHistoryAllowed(true);
                String videoUrl = browserHost.getCurrentTab().getUrl();
                videoUrl = videoUrlResolver.resolve(videoUrl);
                browserHost.getCurrentTab().loadVideo(videoUrl);
                BrowserState.videoWindowShowing = true;
                // The floating button is hidden and made unclickable at once when a video loads,
                // and only after the expand animation ends when the player exists.
                secondaryButton.setVisibility(View.INVISIBLE);
                secondaryButton.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            videoPlayer.setControlsVisible(false);
            AnimUtils.expandFromButton(videoPlayer,(View) videoPlayer.getParent(),orientationButton, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    BrowserState.videoWindowShowing = true;
                    secondaryButton.setVisibility(View.INVISIBLE);
                    secondaryButton.setClickable(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }

    /**
     * Set by showContextMenu and read when onSaveImage runs, so a save uses the name from its own
     * menu.
     */
    private String imageFileName = "";

    @Override
    public void reopenDownloadDb() {
        // Replaces the store only when the database opens. On failure the previous store, possibly
        // null, is kept.
        SQLiteDatabase db = DownloadDatabaseHelper.getInstance(activity).getDatabase();
        if (db != null) {
            downloadTaskStore = new DownloadTaskDb(db,activity);
        }
    }

    public void shrinkVideoToButton(){
        // Requires a non-null videoPlayer. Unlike closeVideoPlayer it keeps the player and ends
        // with the secondary button visible and clickable.
        videoPlayer.setControlsVisible(false);
        AnimUtils.shrinkToButton(videoPlayer, (View) videoPlayer.getParent(), orientationButton, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BrowserState.videoWindowShowing = false;
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void hideSearchScreen() {
        // Any exception, such as one from a search screen that was never created, is silently
        // ignored. The steps are: hide the screen, reset it, hide its container, let the title
        // show the page, then give focus back to the web view.
        try {
            searchScreen.setVisibility(View.GONE);
            searchScreen.reset();
            topBarContainer.setVisibility(View.GONE);
            this.titleBar.showCurrentPage();



            getWebView().requestFocus();// 回到webview屏幕
        } catch (Exception e) {

        }

    }

    /**
     * Created on the first showSearchScreen and reused afterwards.
     */
    private NewSearchScreen searchScreen;

    public void releaseTitleFocus() {
        this.titleBar.releaseFocus();
    }

    @Override
    public MyJzvdStd getVideoPlayer() {
        // Returns the field directly, so null while no player exists.
        if(videoPlayer != null ){
            return videoPlayer;
        }else{

            return null;
        }
    }

    public void restoreHistoryView() {
        //把历史记录view重新放到倒数第二层
        if(historyShowing && historyView != null){
            topBarContainer.removeView(historyView);
            topBarContainer.addView(historyView,topBarContainer.getChildCount()-1,new  RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }



    private boolean pendingFlag = false;
    /**
     * Set by playVideo. updateDownloadState compares task URLs against it.
     */
    private String currentVideoUrl = "";


    @Override
    public void searchHistory(String text){
        // The superclass gets the text before the history view is updated.
        super.searchHistory(text);
        // A non-empty text shows or reuses the history view filtered by it. Null or empty hides it.
        if(text != null && !"".equals(text)){
            //打开历史记录view
            historyShowing = true;
            if(historyView == null){
                // The view is created once and reused for later searches until closeHistoryView
                // drops it.
                historyView = new HistoryView(activity, this);
            }


            historyView.search(text);
            return;
        }
        //关闭历史记录view
        historyShowing = false;
        if(historyView != null){
            closeHistoryView();
        }

    }

}
