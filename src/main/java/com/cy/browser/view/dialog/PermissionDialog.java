/*
 * Inflates its content in the constructor, so the text setters can be called before show. Both
 * buttons share one click handler, which first dismisses the dialog and then calls one of the two
 * callback methods. Subclasses and callers only choose the texts and add cancel or dismiss
 * listeners.
 */
package com.cy.browser.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cy.browser.R;

/**
 * Title, message and two buttons. The positive button calls onConfirm, the negative one onCancel;
 * both close the dialog. setButtonText leaves a single button.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private final Callback callback;
    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    public PermissionDialog(Context context, Callback callback, int themeResId) {
        super(context, themeResId);
        this.callback = callback;
        // The views must exist before the setters run, so the content is set here rather than in
        // onCreate.
        setContentView(R.layout.dialog_permission);
        titleView = findViewById(R.id.permission_title);
        messageView = findViewById(R.id.permission_message);
        negativeButton = findViewById(R.id.permission_negative);
        positiveButton = findViewById(R.id.permission_positive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view, and makes it visible
     * only when a title is set.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    /**
     * Single-button mode: the negative button is hidden, so only onConfirm can come from a button.
     */
    public void setButtonText(String text) {
        positiveButton.setText(text);
        negativeButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first lets the callback open another dialog or finish the activity safely
        // afterwards; dismiss does not fire a cancel listener.
        dismiss();
        // Any view other than the positive button counts as cancel.
        if (v == positiveButton) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }
}
