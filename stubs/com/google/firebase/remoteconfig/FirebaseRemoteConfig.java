// Stand-in for Firebase Remote Config (not served): a small working replacement with no values
// built in. fetchAndActivate reads a JSON object of key -> string from the local file or loopback
// http URL named by the system property "remoteconfig.source", off the main thread, and activates
// it. A fetch within the minimum fetch interval of the last good one keeps the active values and
// answers false. A source that can't be read fails the task. Like the real one, the active values
// and the last fetch time are kept on disk (the app's shared preferences), so they survive a restart.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.FetchSettings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    /** 12 hours, the interval that FetchSettings starts with. */
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60;
    /** The system property that names the source: a file path or an http://127.0.0.1/... URL. */
    public static final String SOURCE_PROPERTY = "remoteconfig.source";

    private static final String PREFS = "remote_config";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_LAST_FETCH = "last_fetch";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });
    private static FirebaseRemoteConfig instance;

    private final Context app;
    private final SharedPreferences prefs;
    private volatile FetchSettings settings = new FetchSettings.Builder().build();
    private volatile JSONObject active;

    private FirebaseRemoteConfig(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            active = new JSONObject(prefs.getString(KEY_ACTIVE, "{}"));
        } catch (JSONException e) {
            active = new JSONObject();
        }
    }

    /** One instance per application, as the real one has per app. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FetchSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Completes with true when new values were read and activated, false when throttled. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        FetchSettings fetchSettings = settings;
        EXECUTOR.execute(() -> {
            long now = System.currentTimeMillis();
            long last = prefs.getLong(KEY_LAST_FETCH, -1);
            if (last >= 0 && now - last < fetchSettings.getMinimumFetchInterval() * 1000) {
                result.setResult(false);
                return;
            }
            try {
                JSONObject values = new JSONObject(read(System.getProperty(SOURCE_PROPERTY), fetchSettings.getFetchTimeout()));
                prefs.edit().putString(KEY_ACTIVE, values.toString()).putLong(KEY_LAST_FETCH, now).commit();
                active = values;
                result.setResult(true);
            } catch (IOException | JSONException e) {
                result.setException(new FirebaseRemoteConfigException("Fetch failed: " + e.getMessage(), e));
            }
        });
        return result.getTask();
    }

    public String getString(String key) {
        return active.optString(key, "");
    }

    private static String read(String source, long timeoutSeconds) throws IOException {
        if (source == null || source.isEmpty()) {
            throw new IOException("no source: the system property " + SOURCE_PROPERTY + " is not set");
        }
        InputStream in;
        if (source.startsWith("http:") || source.startsWith("https:")) {
            URL url = new URL(source);
            if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
                throw new IOException("not a loopback URL: " + source);
            }
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout((int) (timeoutSeconds * 1000));
            connection.setReadTimeout((int) (timeoutSeconds * 1000));
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(source);
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
