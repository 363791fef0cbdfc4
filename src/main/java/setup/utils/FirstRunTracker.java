package setup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Remembers when the app first ran. */
public final class FirstRunTracker {
    private static final String KEY = "first_run_time";

    /** The time of the first call, stored, then returned ever after. */
    public static long getFirstRunTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long firstRunTime = prefs.getLong(KEY, 0L);
        if (firstRunTime == 0L) {
            firstRunTime = System.currentTimeMillis();
            prefs.edit().putLong(KEY, firstRunTime).apply();
        }
        return firstRunTime;
    }
}
