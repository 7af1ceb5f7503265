package com.cy.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.cy.browser.core.controller.BrowserPresenter;
import com.cy.browser.core.controller.Tab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The host's part of a run under Robolectric: starts the app from its launcher activity, follows
 * the activities it starts as the system would (results included), answers the system's own
 * screens (the all-files-access settings page) and presses keys. Everything else is the app's.
 */
public final class Host {
    public Activity current;

    /** Storage that the app's paths point at, as a device's shared storage. */
    public static void prepareStorage() {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
    }

    /** All-files access, as the system settings page sets it (a fresh install has it off). */
    public static void setAllFilesAccess(int mode) {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), mode);
    }

    /** Starts the launcher activity with the given intent extras (may be null). */
    public Host launch(Intent extras) {
        prepareStorage();
        setAllFilesAccess(AppOpsManager.MODE_ERRORED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
            intent.setData(extras.getData());
        }
        current = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        return this;
    }

    /** Answers the user agreement with its agree or refuse button. */
    public Host agreement(boolean agree) {
        Activity splash = current;
        Activity agreement = startNext();
        agreement.findViewById(agree ? R.id.agreement_agree : R.id.agreement_refuse).performClick();
        idle();
        deliverResult(splash, agreement);
        current = splash;
        return this;
    }

    /** Answers the storage question: the app's dialog, then the system settings page. */
    public Host storage(boolean grant) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(grant ? R.id.permission_positive : R.id.permission_negative).performClick();
        idle();
        if (grant) {
            ShadowActivity.IntentForResult settings = shadowOf(current).getNextStartedActivityForResult();
            // the user turns on all-files access on the system page
            setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
            shadowOf(current).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            idle();
        }
        return this;
    }

    /** The user agrees and grants storage: the browser screen opens. */
    public BrowserActivity startBrowser() {
        launch(null).agreement(true).storage(true);
        return (BrowserActivity) startNext();
    }

    /** Builds the activity that the current one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(current).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
            current = c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return current;
    }

    /** Hands a finished activity's result to the activity that started it. */
    public static void deliverResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    public Host key(int keyCode) {
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
        return this;
    }

    public Host click(View v) {
        v.performClick();
        idle();
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BrowserPresenter presenter(BrowserActivity activity) {
        try {
            Field f = BrowserActivity.class.getDeclaredField("presenter");
            f.setAccessible(true);
            return (BrowserPresenter) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Tab currentTab(BrowserActivity activity) {
        return presenter(activity).getTabManager().getCurrentTab();
    }

    /** Glide keeps its statics for the whole run; each test starts it afresh (see BUILD-ADDENDUM). */
    public static void resetGlide() {
        Glide.tearDown();
        try {
            Field f = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            f.setAccessible(true);
            f.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
