/*
 * Builds a bottom-anchored chooser dialog through a fluent Builder. The options are collected
 * first, then create() inflates the image-mode layout, colours it for day or night and wires all
 * three buttons to one listener. The listener receives the clicked view, so it tells the buttons
 * apart by view id. create() only builds the dialog, and the caller still has to call show().
 */
package com.tormetra.publiccode.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cy.browser.R;

/**
 * Bottom chooser dialog. Style 1 is the image-mode chooser (smart no-image, no-image, cancel);
 * every button goes to the one click listener.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private int style;
        private boolean nightMode;
        private View.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setNightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public Builder setOnButtonClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context, R.style.dialog);
            // style 1 is the only chooser the app has
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_mode, null);
            view.setBackgroundColor(nightMode ? 0xFF1B1F24 : 0xFFFFFFFF);
            int[] ids = {R.id.tv_bottom_image_4g, R.id.tv_bottom_image_no, R.id.tv_no_image_canle};
            for (int id : ids) {
                TextView button = view.findViewById(id);
                button.setTextColor(nightMode ? 0xFF999999 : 0xFF333333);
                // Nothing here dismisses the dialog after a click, so the listener has to do that.
                button.setOnClickListener(listener);
            }
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            // Bottom gravity with full width and wrapped height makes the dialog a full-width
            // sheet along the bottom of the screen.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.mystyle);
            return dialog;
        }
    }
}
