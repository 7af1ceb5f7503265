/*
 * Inflates a two-button panel, stretched to the screen width, into whatever holder it is added to.
 * On either button it works on the web view, clears the global adBlockPanelShown flag and detaches
 * itself from its parent. The parent holder is hidden only when this panel was its last child.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.view.BrowserWebView;

/**
 * Panel shown while the user marks an ad in the page: "block" hides the element that holds the
 * current selection, "cancel" only leaves. Either way the web view leaves select mode, the
 * browser takes back its input (adBlockPanelShown) and the panel removes itself.
 */
public class AdBlockdBottom extends LinearLayout implements View.OnClickListener {
    /**
     * Script run in the page: it returns at once when there is no selection range. Otherwise it
     * takes the first range's common ancestor, moves from a text node (nodeType 3) to its parent
     * element, sets that element's display to none and clears the selection.
     */
    private static final String HIDE_SELECTED =
            "(function(){var s=window.getSelection();if(!s||!s.rangeCount)return;"
            + "var e=s.getRangeAt(0).commonAncestorContainer;if(e.nodeType==3)e=e.parentNode;"
            + "if(e&&e.style)e.style.display='none';s.removeAllRanges();})()";
    private final Activity activity;
    private final BrowserWebView webView;

    public AdBlockdBottom(Activity activity, BrowserWebView webView) {
        super(activity);
        this.activity = activity;
        this.webView = webView;
        inflate(activity, R.layout.view_adblock_bottom, this);
        // the holder gives wrap-content bounds; the panel spans the screen
        getChildAt(0).setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        findViewById(R.id.adblock_block).setOnClickListener(this);
        findViewById(R.id.adblock_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adblock_block) {
            // No result callback is passed, so the script's outcome is not checked; the toast is
            // shown either way.
            webView.evaluateJavascript(HIDE_SELECTED, null);
            Toast.makeText(activity, "已屏蔽所选内容", Toast.LENGTH_SHORT).show();
        }
        // Runs for both buttons, after the script, so the selection is still present when the
        // script reads it.
        webView.exitSelectMode();
        BrowserApplication.adBlockPanelShown = false;
        ViewGroup holder = (ViewGroup) getParent();
        if (holder != null) {
            holder.removeView(this);
            // The holder is hidden only when no other panel remains in it.
            if (holder.getChildCount() == 0) {
                holder.setVisibility(GONE);
            }
        }
    }
}
