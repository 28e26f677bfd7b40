package lib.session.tracker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Counts usage sessions. A session runs from the first resumed activity to the last pause; a
 * resume within SESSION_GAP_MS of that pause (the next screen opening) continues it. The session
 * count and the last session's length in ms are kept in the PREFS SharedPreferences.
 */
public final class SessionTracker {

    public static final String PREFS = "session_tracker";
    public static final String KEY_COUNT = "session_count";
    public static final String KEY_LAST_LENGTH = "last_session_length";
    public static final long SESSION_GAP_MS = 10000;

    private static int resumed;
    private static long sessionStart = -1, lastPause;

    private SessionTracker() {
    }

    public static synchronized void onResume(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (resumed++ == 0 && (sessionStart < 0 || now - lastPause > SESSION_GAP_MS)) {
            sessionStart = now;
            SharedPreferences prefs = prefs(activity);
            prefs.edit().putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1).apply();
        }
    }

    public static synchronized void onPause(Activity activity) {
        if (resumed == 0) {
            return;
        }
        if (--resumed == 0) {
            lastPause = SystemClock.elapsedRealtime();
            prefs(activity).edit().putLong(KEY_LAST_LENGTH, lastPause - sessionStart).apply();
        }
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }
}
