// Not an SDK class: the plain "Ad" view and main-thread timing shared by the ad stand-ins in stubs/.
package stubs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class PlainAd {
    /** How long a shown ad stays before it ends by itself. */
    public static final long SHOW_MS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void later(Runnable r) {
        MAIN.postDelayed(r, SHOW_MS);
    }

    /** A plain "Ad" label; a tap runs onClick. */
    public static TextView label(Context context, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    /** Adds a label filling the container; after SHOW_MS it is removed and onEnd runs. */
    public static void show(ViewGroup container, Runnable onClick, Runnable onEnd) {
        TextView view = label(container.getContext(), onClick);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        later(() -> {
            container.removeView(view);
            onEnd.run();
        });
    }

    /** Shows over the activity's content frame. */
    public static void show(Activity activity, Runnable onClick, Runnable onEnd) {
        show((ViewGroup) activity.findViewById(android.R.id.content), onClick, onEnd);
    }
}
