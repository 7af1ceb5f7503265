/*
 * Posts a single low-importance notification, or replaces it, with the temperature as the title
 * and the description as the text. When the package has a launch intent, tapping the notification
 * starts that activity.
 */
package com.cy.browser.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;

/**
 * The status bar notification that shows the start page's weather. Each update replaces it.
 */
public class PushUtils {
    /**
     * A fixed id, so each notify replaces the earlier weather notification instead of adding
     * another.
     */
    private static final int WEATHER_ID = 1001;
    private static final String CHANNEL = "weather";

    public static void updateWeather(String temperature, String description) {
        Context ctx = BrowserApplication.getInstance();
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8.0; calling this again for an existing channel only
            // refreshes its name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, ctx.getString(R.string.push_weather_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(R.drawable.push_weather)
                .setContentTitle(temperature)
                .setContentText(description)
                .setOnlyAlertOnce(true);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE exists from API 23 and is required when targeting API 31 or later;
            // older versions pass 0.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, flags));
        }
        manager.notify(WEATHER_ID, builder.build());
    }
}
