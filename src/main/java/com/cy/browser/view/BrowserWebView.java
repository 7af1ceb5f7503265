/*
 * Registers a PageBridge as the page's "toApp" JavaScript object and records every touch-down in
 * static fields that startTextSelection() later maps into page coordinates. Long presses on images
 * and links become calls to the bound controller's showContextMenu. Every action mode goes through
 * SelectionCallback, which swaps the system items for the labels in actions and reads the selected
 * text from the page when one is picked. bindContainer must run before long presses open menus.
 * setUrlActionList, then initActions, plus a listener, must run before the custom selection menu
 * appears.
 */
package com.cy.browser.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cy.browser.UploadAdActivity;
import com.cy.browser.callback.ResultListener;
import com.cy.browser.core.controller.BrowserMainController;
import com.cy.browser.webViewVideo.MyJzvdStd;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view of a tab. It keeps the last touch point, shows the image and link menu of the
 * browser screen it is bound to on a long press, puts its own actions into the text selection
 * menu, and holds the tab's in-page video player.
 */
public class BrowserWebView extends WebView {
    /** Last touch on any web view, in screen coordinates. */
    public static float touchX;
    /**
     * These are static, so all web views share them and they always hold the most recent
     * touch-down on any of them.
     */
    public static float touchY;

    private BrowserMainController ui;
    private MyJzvdStd myJzvdStd;
    private List<String> urlActionList = new ArrayList<>();
    /**
     * Stays empty until initActions() runs, and while it is empty the system selection menu is
     * left as it is.
     */
    private List<String> actions = new ArrayList<>();
    private ResultListener actionSelectListener;
    /**
     * Set by enterSelectMode() and startTextSelection(), and cleared only by exitSelectMode().
     */
    private boolean selectMode;

    public BrowserWebView(Context context) {
        super(context);
        // Once this is registered, page scripts can call toApp.uploadAdInfo(...).
        addJavascriptInterface(new PageBridge(), "toApp");
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false lets the WebView's own long press go on.
                return showContextMenu(v);
            }
        });
    }

    /**
     * Binds the view to the browser screen whose menus it shows.
     */
    public void bindContainer(RelativeLayout mainLayout, BrowserMainController ui) {
        this.ui = ui;
    }

    public MyJzvdStd getMyJzvdStd() {
        return myJzvdStd;
    }

    public void setMyJzvdStd(MyJzvdStd myJzvdStd) {
        this.myJzvdStd = myJzvdStd;
    }

    public void setPageZoom(float zoom) {
        // Text zoom is a whole percent: 112.6 becomes 113.
        getSettings().setTextZoom(Math.round(zoom));
    }

    /**
     * Lays out again what the page holds (the reader's page view) after the screen changed.
     */
    public void relayout() {
        requestLayout();
        invalidate();
    }

    /**
     * The labels shown in the text selection menu; a pick reports the label and the selected text,
     * but "复制" the view answers itself: it copies the text.
     */
    public void setUrlActionList(List<String> list) {
        // Stores the list reference itself. The menu picks the labels up only when initActions()
        // copies them.
        urlActionList = list;
    }

    public void initActions() {
        // This is a copy, so later changes to the given list do not alter the menu until
        // initActions() runs again.
        actions = new ArrayList<>(urlActionList);
        // the view's own search action, answered by the listener like the given ones
        actions.add("网页搜索");
    }

    public void setActionSelectListener(ResultListener listener) {
        actionSelectListener = listener;
    }

    /**
     * Selects the text under the last touch, and enters select mode.
     */
    public void startTextSelection() {
        enterSelectMode();
        float density = getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Screen pixels become page pixels. A touch at x 500 on a view starting at 100, with
        // density 2.5, gives (500 - 100) / 2.5 = 160.
        int x = (int) ((touchX - location[0]) / density);
        int y = (int) ((touchY - location[1]) / density);
        // The script finds the node under the point and replaces a text node (nodeType 3) with its
        // parent element, then selects that element's whole contents. If no range is found, the
        // selection stays as it was.
        evaluateJavascript("(function(){var r=document.caretRangeFromPoint(" + x + "," + y + ");if(!r)return;"
                + "var n=r.startContainer;if(n.nodeType==3)n=n.parentNode;var s=window.getSelection();"
                + "s.removeAllRanges();var a=document.createRange();a.selectNodeContents(n);s.addRange(a);})()", null);
    }

    /**
     * In select mode a long press selects text instead of opening the image and link menu.
     */
    public void enterSelectMode() {
        selectMode = true;
    }

    public void exitSelectMode() {
        selectMode = false;
        // Clears the page's selection so nothing stays highlighted after leaving select mode.
        evaluateJavascript("window.getSelection().removeAllRanges();", null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen based, which matches the getLocationOnScreen call in
            // startTextSelection.
            touchX = event.getRawX();
            touchY = event.getRawY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Images give type 1 with the image address, links type 2 with the link address; anything
     * else keeps the web view's own long press.
     */
    private boolean showContextMenu(View v) {
        // With no bound controller, or in select mode, the press falls through to the WebView so
        // it can select text.
        if (ui == null || selectMode) {
            return false;
        }
        HitTestResult result = getHitTestResult();
        String extra = result.getExtra();
        // There is no address behind the press, so there is nothing to show.
        if (extra == null) {
            return false;
        }
        switch (result.getType()) {
            case HitTestResult.IMAGE_TYPE:
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // An image link reports the image address as its extra, so that address is passed
                // as both the image and the link.
                ui.showContextMenu(v, extra, extra, 1);
                return true;
            case HitTestResult.SRC_ANCHOR_TYPE:
                // Plain links give no image, only the link address.
                ui.showContextMenu(v, null, extra, 2);
                return true;
            default:
                return false;
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Every action mode the WebView starts, text selection included, goes through the wrapper.
        return super.startActionMode(new SelectionCallback(callback), type);
    }

    private class SelectionCallback implements ActionMode.Callback {
        private final ActionMode.Callback callback;

        SelectionCallback(ActionMode.Callback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The wrapped callback runs first so the mode is set up as usual. Its items are then
            // cleared and replaced.
            callback.onCreateActionMode(mode, menu);
            if (actionSelectListener != null && !actions.isEmpty()) {
                menu.clear();
                for (int i = 0; i < actions.size(); i++) {
                    // Each item's id and order equal its index in actions. The click handler goes
                    // by the title instead.
                    menu.add(Menu.NONE, i, i, actions.get(i));
                }
            }
            // Returns true even when the wrapped callback declined, so the mode always starts.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            if (actionSelectListener == null || actions.isEmpty()) {
                // With no listener or no actions the menu still holds the system items, so their
                // clicks go back to the wrapped callback.
                return callback.onActionItemClicked(mode, item);
            }
            final String title = item.getTitle().toString();
            // The selection is read asynchronously. The answer arrives on the UI thread only after
            // this method has returned, so after mode.finish().
            BrowserWebView.this.evaluateJavascript("window.getSelection().toString()", value -> {
                // the engine answers with the selection as a JSON string
                String text = "";
                try {
                    // A selection of abc arrives as the JSON string "abc" and parses to abc. A
                    // JSON null, any other non-string value or a parse failure leaves text empty.
                    Object selected = new JSONTokener(String.valueOf(value)).nextValue();
                    text = selected instanceof String ? (String) selected : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("复制".equals(title)) {
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("text", text));
                    Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
                } else {
                    actionSelectListener.onResult(title, text);
                }
            });
            // The mode is finished right away, without waiting for the selected text.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
        }
    }

    /**
     * The page's way back into the app ("toApp").
     */
    private class PageBridge {
        /**
         * Opens the report screen for an ad on the page at url.
         */
        @JavascriptInterface
        public void uploadAdInfo(int x, int y, String userAgent, String url) {
            Intent intent = new Intent(getContext(), UploadAdActivity.class);
            // Only the URL goes on, as the "curl" extra.
            intent.putExtra("curl", url);
            // Needed because the context may not be an Activity. A @JavascriptInterface method
            // also runs on the WebView's bridge thread, not the UI thread.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
