/*
 * Inflates the find bar into itself and passes every user action to the FindRequest given at
 * construction. Each edit searches the whole text again, and the three buttons map to action
 * codes. Results come back from outside through showResult, and the view keeps no search state of
 * its own.
 */
package com.tormetra.publiccode.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.R;
import com.tormetra.publiccode.search.FindRequest;

/**
 * Find-in-page bar. Typing asks the request to find every match (findAll); previous, next
 * and close are actions 1, 2 and 4 of onFindAction, as the browser controller handles them. The
 * controller shows the match count through showResult.
 */
public class WebFindView extends LinearLayout implements View.OnClickListener {
    public EditText editText;
    private final TextView resultView;
    private final FindRequest findRequest;

    public WebFindView(Context context, FindRequest findRequest) {
        super(context);
        this.findRequest = findRequest;
        inflate(context, R.layout.view_web_find, this);
        // the holder gives wrap-content bounds; the panel spans the screen
        getChildAt(0).setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        editText = findViewById(R.id.find_edit);
        resultView = findViewById(R.id.find_result);
        findViewById(R.id.find_previous).setOnClickListener(this);
        findViewById(R.id.find_next).setOnClickListener(this);
        findViewById(R.id.find_close).setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, deletions included, so clearing the field calls findAll
                // with an empty string.
                WebFindView.this.findRequest.findAll(s.toString());
            }
        });
        // Focus goes to the field at once, so the user can type without tapping it first.
        editText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.find_previous) {
            findRequest.onFindAction(1);
        } else if (id == R.id.find_next) {
            findRequest.onFindAction(2);
        } else {
            findRequest.onFindAction(4);
        }
    }

    /**
     * text is the "current/total" count; with nothing found the count shows 0/0.
     */
    public void showResult(boolean found, String text) {
        // When found is false, the passed text is ignored.
        resultView.setText(found ? text : "0/0");
    }
}
