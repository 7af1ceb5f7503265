/*
 * Shows a bottom sheet of five speed buttons and an exit button, and turns the user's choice into
 * AutoReadListener calls. Pausing and restarting follow the dialog's own lifecycle. show() reports
 * a pause, and any cancel, whether from a speed pick, the back key or an outside tap, reports a
 * restart through the cancel listener. The chosen speed index stays in the dialog and is
 * highlighted each time it changes.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cy.browser.R;

/**
 * The auto-read panel. Showing it pauses auto-read (onAutoReadPaused); picking a speed (0 slowest
 * .. 4 fastest) or closing it goes on reading (onAutoReadStart); its exit button ends auto-read
 * (onAutoReadExit).
 */
public class AutoReadSettingsDialog extends Dialog {

    public interface AutoReadListener {
        void onAutoReadExit();

        void onAutoReadPaused();

        void onIntervalSelected(int interval);

        void onAutoReadStart();
    }

    private static final int[] SPEED_IDS = {R.id.tv_auto_speed1, R.id.tv_auto_speed2, R.id.tv_auto_speed3,
            R.id.tv_auto_speed4, R.id.tv_auto_speed5};
    private final AutoReadListener listener;
    /**
     * Index into SPEED_IDS; it starts at 2, the middle speed, until a button is picked.
     */
    private int selected = 2;

    public AutoReadSettingsDialog(FragmentActivity activity, final AutoReadListener listener) {
        super(activity);
        this.listener = listener;
        // Has to come before setContentView, or the window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_auto_read);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        for (int i = 0; i < SPEED_IDS.length; i++) {
            final int interval = i;
            findViewById(SPEED_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = interval;
                    markSelected();
                    // The interval is reported before cancel(), so the listener already has the
                    // new speed when onAutoReadStart follows from the cancel listener.
                    listener.onIntervalSelected(interval);
                    cancel();
                }
            });
        }
        findViewById(R.id.tv_auto_read_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAutoReadExit();
                // Dismissing rather than cancelling skips the cancel listener, so exiting does not
                // also restart reading.
                AutoReadSettingsDialog.super.dismiss();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onAutoReadStart();
            }
        });
        markSelected();
    }

    @Override
    public void show() {
        super.show();
        // Reported after super.show(), so the pause comes only once the dialog is on screen.
        listener.onAutoReadPaused();
    }

    private void markSelected() {
        for (int i = 0; i < SPEED_IDS.length; i++) {
            TextView view = findViewById(SPEED_IDS[i]);
            view.setBackgroundResource(i == selected ? R.drawable.round_blue_bg : R.drawable.novel_oval_gray_background);
            view.setTextColor(i == selected ? 0xFFFFFFFF : 0xFF333333);
        }
    }
}
