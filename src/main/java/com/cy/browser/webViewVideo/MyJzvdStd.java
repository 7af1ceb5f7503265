/*
 * Adds to jzvd's JzvdStd. At construction, addControls puts buttons in the top bar and a
 * play/pause button in the bottom bar. The overrides hook playback start, video size, start image
 * updates, window visibility and touch. setUI supplies the browser UI that gets shrink and close
 * requests. setDownloadState keeps the cache button label in step with a download task, and
 * setFloatWindow turns on dragging of a floating window. detachFrom ties a web view's player to
 * jzvd's single current player.
 */
package com.cy.browser.webViewVideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.R;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.webViewVideo.db.VideoDbHelper;

import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

/**
 * The in-page and floating video player: jzvd's standard player with cache (download),
 * screenshot, shrink and close buttons in its top bar and a play/pause button in its bottom bar.
 */
public class MyJzvdStd extends JzvdStd {

    /**
     * Window owner used for dialogs, toasts, orientation and the status bar.
     */
    private final Activity activity;
    /**
     * Null until setUI; until then the shrink and close buttons reach no browser UI.
     */
    private PhoneBrowserUi ui;
    private String currentUrl;
    /**
     * Last value given to setDownloadState; 0 until then.
     */
    private int downloadState;
    /**
     * 0 until set, so by default leaving the foreground pauses playback.
     */
    private int leftSuspendAutoPlaying;
    private WindowManager.LayoutParams floatParams;
    private WindowManager windowManager;
    /**
     * Raw screen position of the previous touch event, the base for the next drag step.
     */
    private float lastRawX, lastRawY;
    private TextView downloadButton;
    private RelativeLayout startLayoutBottom;
    private ImageView startImageBottom;

    public MyJzvdStd(Activity activity, BrowserHost browserHost) {
        super(activity);
        this.activity = activity;
        addControls();
    }

    /** jzvd builds a placeholder copy through this constructor when the player goes full screen. */
    public MyJzvdStd(Context context) {
        // scanForActivity finds the Activity behind the given context, which dialogs, toasts and
        // orientation calls need.
        this(JZUtils.scanForActivity(context), null);
    }

    private void addControls() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        downloadButton = addButton(bar, "缓存", v -> onDownloadClick());
        addButton(bar, "截图", v -> DownloadVideoUtil.showCaptureDialog(activity, startLayoutBottom,
                state == STATE_PLAYING ? 4 : 0, this));
        addButton(bar, "收起", v -> {
            if (ui != null) {
                ui.shrinkVideoToButton();
            }
        });
        addButton(bar, "关闭", v -> {
            // Full screen is left first so orientation and status bar are restored before the
            // player closes.
            if (screen == SCREEN_FULLSCREEN) {
                exitFullscreen();
            }
            if (ui != null) {
                ui.closeVideoPlayer(true);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed left of the battery and time block so the buttons do not cover it.
        lp.addRule(RelativeLayout.LEFT_OF, R.id.battery_time_layout);
        topContainer.addView(bar, lp);

        startLayoutBottom = new RelativeLayout(getContext());
        startImageBottom = new ImageView(getContext());
        startImageBottom.setImageResource(R.drawable.jz_click_play_selector);
        int size = JZUtils.dip2px(getContext(), 28);
        startLayoutBottom.addView(startImageBottom, new RelativeLayout.LayoutParams(size, size));
        startLayoutBottom.setOnClickListener(v -> clickStart());
        // Index 0 puts the play/pause button before jzvd's own bottom controls.
        bottomContainer.addView(startLayoutBottom, 0);
    }

    private TextView addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        int pad = JZUtils.dip2px(getContext(), 6);
        button.setPadding(pad, 0, pad, 0);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    private void onDownloadClick() {
        // While a task exists in any state but none or failed, a tap only shows the current label
        // as a toast: state 5 shows the done label instead of downloading again.
        if (downloadState != 0 && downloadState != 6) {
            Toast.makeText(activity, downloadButton.getText(), Toast.LENGTH_SHORT).show();
            return;
        }
        String title = jzDataSource.title;
        // The title falls back to the page URL, or to the text "null" through String.valueOf when
        // no page was set; the last two arguments pass the full-screen flag and orientation.
        DownloadVideoUtil.showDownloadDialog(activity, jzDataSource.getCurrentUrl().toString(),
                title == null || title.isEmpty() ? String.valueOf(currentUrl) : title,
                screen == SCREEN_FULLSCREEN ? 1 : 0, FULLSCREEN_ORIENTATION);
    }

    public void setUI(PhoneBrowserUi ui) {
        this.ui = ui;
    }

    /** Page the video plays on; startVideo records page to video in the video store. */
    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    /** 1: playback goes on when the app leaves the foreground; 0: it pauses. */
    public void setLeftSuspendAutoPlaying(int value) {
        this.leftSuspendAutoPlaying = value;
    }

    /** Task state of the video's cache download: 0 none, 5 done, 6 failed, 7 waiting/paused, else running. */
    public void setDownloadState(int state) {
        // Stored first, so onDownloadClick judges by the same value the label shows.
        downloadState = state;
        switch (state) {
            case 0:
                downloadButton.setText("缓存");
                break;
            case 5:
                downloadButton.setText("已缓存");
                break;
            case 6:
                downloadButton.setText("重新缓存");
                break;
            case 7:
                downloadButton.setText("等待缓存");
                break;
            default:
                downloadButton.setText("缓存中");
                break;
        }
    }

    public void setFloatWindow(WindowManager.LayoutParams params, WindowManager windowManager) {
        this.floatParams = params;
        this.windowManager = windowManager;
    }

    public void enterFullscreen() {
        // A call while already full screen does nothing, so the player never enters full screen
        // twice.
        if (screen != SCREEN_FULLSCREEN) {
            gotoFullscreen();
        }
    }

    public void exitFullscreen() {
        // Portrait with the status bar shown, undoing both things FullscreenChecker tests for.
        exitFullscreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
    }

    /** Leaves full screen, then sets the activity's orientation and, if asked, shows the status bar. */
    public void exitFullscreen(int orientation, boolean showStatusBar) {
        if (screen == SCREEN_FULLSCREEN) {
            gotoNormalScreen();
        }
        // Orientation is set even when the player was not full screen, so this also resets the
        // activity.
        activity.setRequestedOrientation(orientation);
        if (showStatusBar) {
            JZUtils.showStatusBar(activity);
        }
    }

    /** Back key: leaves full screen. False when there is nothing for the player to do. */
    public boolean handleBackPressed() {
        if (screen == SCREEN_FULLSCREEN) {
            exitFullscreen();
            return true;
        }
        return false;
    }

    public void pausePlayback() {
        if (state == STATE_PLAYING) {
            // Pauses the media engine directly and moves the player to its paused state; any other
            // state is left alone.
            mediaInterface.pause();
            onStatePause();
        }
    }

    public void setControlsVisible(boolean visible) {
        // INVISIBLE instead of GONE keeps the layout size, so hiding and showing do not move the
        // video.
        int v = visible ? View.VISIBLE : View.INVISIBLE;
        topContainer.setVisibility(v);
        bottomContainer.setVisibility(v);
        startButton.setVisibility(v);
    }

    /** The web view forgets its player, and the player stops if it is the one playing. */
    public static void detachFrom(BrowserWebView webView) {
        if (webView == null) {
            return;
        }
        MyJzvdStd player = webView.getMyJzvdStd();
        // The link is cleared in any case, but playback stops only when this player is jzvd's
        // current one, so a player for another page keeps going.
        webView.setMyJzvdStd(null);
        if (player != null && player == CURRENT_JZVD) {
            releaseAllVideos();
        }
    }

    @Override
    public void startVideo() {
        super.startVideo();
        // Each start records the page URL with the video URL in the video database; currentUrl is
        // whatever setCurrentUrl last gave, null if never set.
        new VideoUrlResolver(VideoDbHelper.getInstance().getDatabase(), getContext())
                .save(currentUrl, jzDataSource.getCurrentUrl().toString());
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // FULLSCREEN_ORIENTATION is jzvd's static, shared by all players, so the latest size
        // report decides. A 720×1280 video gives portrait, a square one landscape.
        super.onVideoSizeChanged(width, height);
        // A portrait video goes full screen in portrait (DownloadVideoUtil's screenshot box reads it).
        FULLSCREEN_ORIENTATION = height > width ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public void updateStartImage() {
        super.updateStartImage();
        // Mirrors the main start button: a pause icon while playing, a play icon in every other
        // state.
        startImageBottom.setImageResource(state == STATE_PLAYING
                ? R.drawable.jz_click_pause_selector : R.drawable.jz_click_play_selector);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any change away from visible, such as the app going to the background, pauses unless
        // setLeftSuspendAutoPlaying gave 1.
        if (visibility != View.VISIBLE && leftSuspendAutoPlaying == 0) {
            pausePlayback();
        }
    }

    /** In the floating window, dragging the picture moves the window. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the picture surface of a player with window params, a window manager and a parent
        // view drags the window.
        if (floatParams != null && windowManager != null && v.getId() == R.id.surface_container
                && getParent() instanceof View) {
            // Every event updates the last position, so a new touch starts where the finger went
            // down and only moves apply a delta: raw x going from 100 to 130 shifts the window 30
            // px right.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                floatParams.x += (int) (event.getRawX() - lastRawX);
                floatParams.y += (int) (event.getRawY() - lastRawY);
                windowManager.updateViewLayout((View) getParent(), floatParams);
            }
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
        }
        // The event still reaches jzvd, so taps and its own gestures keep working during a drag.
        return super.onTouch(v, event);
    }
}
