/*
 * Builds the folder path from UpdateHelper.ROOT, AppConfig.appFolder and the package name, ending
 * with a separator. init creates it with mkdirs, which does nothing when it already exists.
 */
package thirdparty.shared.core.data;

import android.content.Context;

import com.cy.browser.utils.AppConfig;

import java.io.File;

import thirdparty.shared.core.update.UpdateHelper;

/**
 * The shared third-party data folder: ROOT/appFolder/packageName/.
 */
public class ThirdPartyInitializer {
    private final Context context;

    public ThirdPartyInitializer(Context context) {
        // Keeps the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    /** Creates the folder. */
    public static void init(Context context) {
        new File(new ThirdPartyInitializer(context).getDataDir()).mkdirs();
    }

    public String getDataDir() {
        return UpdateHelper.ROOT + AppConfig.appFolder + File.separator + context.getPackageName() + File.separator;
    }
}
