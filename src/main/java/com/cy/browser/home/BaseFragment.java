/*
 * Keeps the Context given to onAttach for subclasses. It is null before the first attach and is
 * not cleared on detach.
 */
package com.cy.browser.home;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the start page and reader fragments: context is the host activity from onAttach on.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
