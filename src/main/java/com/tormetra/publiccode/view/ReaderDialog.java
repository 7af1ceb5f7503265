/*
 * Instances are made only through ReaderDialogBuilder. Its setters store the listener, URL and
 * style, and build makes a no-title dialog from a layout, shows the URL, wires the button and
 * places the window. build doesn't show the dialog, so the caller must.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cy.browser.R;

/**
 * A reader prompt about a page: the page's URL and a button that goes to the listener. Style 5
 * (auto-read) sits at the bottom of the screen, others in the middle.
 */
public class ReaderDialog extends Dialog {

    /**
     * Private, so the builder is the only way to create one.
     */
    private ReaderDialog(Context context) {
        super(context);
    }

    public static class ReaderDialogBuilder {
        private final Context context;
        private View.OnClickListener listener;
        private String url;
        private int style;

        public ReaderDialogBuilder(Context context) {
            this.context = context;
        }

        public ReaderDialogBuilder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ReaderDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ReaderDialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public ReaderDialog build() {
            final ReaderDialog dialog = new ReaderDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_reader);
            ((TextView) dialog.findViewById(R.id.tv_reader_url)).setText(url);
            // The dialog closes before the listener runs, and without a listener the button only
            // closes it.
            dialog.findViewById(R.id.tv_reader_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            // Only style 5 moves the window. The default 0 and every other value keep the
            // platform's centred placement. getWindow can be null, hence the check.
            if (style == 5 && dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }
    }
}
