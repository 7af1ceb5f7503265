/*
 * Builds its quick-input row in code rather than from a layout: one equally wide TextView for each
 * entry of the input_quick_texts string array, in a row of fixed height pinned to the bottom of
 * this RelativeLayout. Every button shares this view as its click handler, so a tap sends that
 * button's own label to whatever listener is set at that moment.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.R;

/**
 * Row of quick inputs ("www.", ".com", ...) shown at the bottom of the top area while the
 * keyboard is up; a tap hands its text to the listener. The rest of the view lets touches pass.
 */
public class InputQuickView extends RelativeLayout implements View.OnClickListener {

    public interface OnButtonClickListener {
        void onButtonClick(String text);
    }

    private OnButtonClickListener listener;

    public InputQuickView(Activity activity) {
        super(activity);
        LinearLayout row = new LinearLayout(activity);
        row.setBackgroundResource(R.color.quick_row_bg);
        for (String text : getResources().getStringArray(R.array.input_quick_texts)) {
            TextView button = new TextView(activity);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(0xFF333333);
            button.setOnClickListener(this);
            // A width of 0 with weight 1 splits the row evenly, so four texts on a 1080 px row
            // give 270 px each.
            row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.quick_row_height));
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(row, params);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Once released, taps are still received but dropped, because onClick checks for a null
     * listener.
     */
    public void release() {
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The cast holds because only the TextViews made in the constructor register this view
            // as their click listener.
            listener.onButtonClick(((TextView) v).getText().toString());
        }
    }
}
