/*
 * Singleton that moves UI work onto the main thread. Callers post empty or filled Messages through
 * postEmpty, postEmptyDelayed or postMessage, and a Handler bound to the context's main Looper
 * sends each one, by its what code, to the BrowserPresenter, its main controller or its Activity.
 * getInstance returns null until init has run once. Later init calls only swap the presenter, so
 * the Handler and context from the first call stay in use.
 */
package com.cy.browser.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cy.browser.R;
import com.cy.browser.core.controller.BrowserPresenter;
import com.cy.browser.entity.SiteEntry;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.shortcut.ShortcutCreator;

public class BrowserMessenger {
    private Handler handler;
    private Context context;
    private BrowserPresenter presenter;
    /**
     * Set by the first init call and null before it.
     */
    private static BrowserMessenger instance;

    private BrowserMessenger(BrowserPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // Built on the main Looper, so handleMessage runs on the UI thread whatever thread posted
        // the message, and so do the presenter and Toast calls below.
        this.handler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes mix R.id and R.integer resource ids, and a code that matches no case is
                // ignored.
                switch(msg.what) {
                    case R.id.browser_close_tab: {
                        BrowserMessenger.this.presenter.showTabLimitToast();
                        break;
                    }
                    case R.id.browser_toast_pin: {
                        Toast.makeText(context, context.getString(R.string.msg_website_pinned), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case R.id.browser_pin_site: {
                        ConfigPrefs.setShowImgNotice(context, true);
                        // Only this case reads msg.obj, and the cast requires a SiteEntry, so this
                        // code has to be sent with postMessage rather than the empty-message
                        // methods. The site id is appended to AppConfig.baseUrl to form the
                        // shortcut's URL.
                        SiteEntry siteEntry = (SiteEntry) msg.obj;
                        Toast.makeText(context, context.getString(R.string.msg_homepage_set), Toast.LENGTH_SHORT).show();
                        ShortcutCreator.createShortcut(context,
                                AppConfig.baseUrl+siteEntry.getSiteId());
                        BrowserMessenger.this.presenter.getMainController().openNewTab();
                        break;
                    }
                    case R.id.browser_view_refresh: {
                        BrowserMessenger.this.presenter.hideReadGuide();
                        break;
                    }
                    case R.id.browser_preference_change: {
                        BrowserMessenger.this.presenter.onSettingsChanged();
                        break;
                    }
                    case R.id.browser_display_refresh: {
                        BrowserMessenger.this.presenter.applySavedTheme();
                        break;
                    }
                    case R.integer.msg_hide_video_guide: {
                        BrowserMessenger.this.presenter.getMainController().hideReadGuide();
                        break;
                    }
                    case R.integer.msg_back_press_expired: {
                        BrowserMessenger.this.presenter.getMainController().resetBackPressCount();
                        break;
                    }
                    case R.integer.msg_exit_app: {
                        BrowserMessenger.this.presenter.getActivity().finish();
                        break;
                    }
                }
            }
        };
    }

    public static void init(BrowserPresenter presenter, Context context) {
        if (instance == null) {
            instance = new BrowserMessenger(presenter, context);
        } else {
            // Keeps the existing Handler and context and rebinds only the presenter. The handler
            // reads presenter when a message is handled, so messages already queued reach the new
            // presenter.
            getInstance().presenter = presenter;
        }
    }

    public static BrowserMessenger getInstance() {
        return instance;
    }

    /**
     * The delay is in milliseconds from now. Posting the same code twice queues two separate
     * messages.
     */
    public void postEmptyDelayed(int message, long delay) {
        handler.sendEmptyMessageDelayed(message, delay);
    }

    public void postMessage(Message message) {
        handler.sendMessage(message);
    }

    public void postEmpty(int message) {
        handler.sendEmptyMessage(message);
    }
}
