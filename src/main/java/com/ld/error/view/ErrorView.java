package com.ld.error.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.R;

/**
 * Error page shown over a page that failed to load; its refresh button hides it and asks the
 * listener to reload.
 */
public class ErrorView extends LinearLayout {

    public interface ErrorListener {
        void refresh();
    }

    private ErrorListener errorListener;
    private TextView messageView;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        inflate(context, R.layout.view_error, this);
        messageView = findViewById(R.id.error_message);
        findViewById(R.id.error_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (errorListener != null) {
                    errorListener.refresh();
                }
            }
        });
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * code is the WebView error code (negative) or the HTTP status of the failed page.
     */
    public void showError(Activity activity, int code) {
        messageView.setText(activity.getString(R.string.error_page_message, code));
        setVisibility(VISIBLE);
    }
}
