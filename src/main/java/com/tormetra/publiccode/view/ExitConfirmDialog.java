/*
 * Builds a no-title dialog from a layout, colours it for night or day, and forwards its two
 * buttons to one listener set through setExitListener. Neither button dismisses the dialog, so the
 * listener decides whether to close it. The message and the confirm text come from the setters
 * after construction.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cy.browser.R;

/**
 * Asks before leaving the reader: a message, a confirm button (save a bookmark, or read on) and
 * an exit button.
 */
public class ExitConfirmDialog extends Dialog {

    public interface ExitDialogListener {
        void onExit();

        void onSaveBookmark();
    }

    private final TextView messageText;
    private final TextView confirmText;
    private ExitDialogListener listener;

    public ExitConfirmDialog(Context context, boolean night) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit_confirm);
        // Night gives a dark panel with light grey text, and day gives white with dark grey text.
        // The confirm button's colour is set separately in setConfirmText.
        findViewById(R.id.ll_exit_dialog).setBackgroundColor(night ? 0xFF2B2B2B : 0xFFFFFFFF);
        messageText = findViewById(R.id.tv_exit_message);
        messageText.setTextColor(night ? 0xFFB4B4B4 : 0xFF333333);
        confirmText = findViewById(R.id.tv_exit_confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set do nothing.
                if (listener != null) {
                    listener.onSaveBookmark();
                }
            }
        });
        findViewById(R.id.tv_exit_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * Takes night again because the constructor doesn't keep it. Pass the same value used to build
     * the dialog so the button matches the panel.
     */
    public void setConfirmText(String text, boolean night) {
        confirmText.setText(text);
        confirmText.setTextColor(night ? 0xFF5B8FD9 : 0xFF2D7FF9);
    }

    public void setExitListener(ExitDialogListener listener) {
        this.listener = listener;
    }
}
