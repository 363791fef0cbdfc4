package normeno.keyboard;

import android.app.Application;
import android.util.Log;

import b.i.b.a_2;
import b.i.b.e_2;

import normeno.keyboard.classic.R;

/**
 * Runs once per process before any of the app's components, so this setup happens before the
 * keyboard shows text.
 */
public class Normeno extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        final b.f.i.a_2 fontRequest = new b.f.i.a_2(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);
        a_2.c_2 config = new e_2(getApplicationContext(), fontRequest);
        config.b(true);
        // The first callback receives the failure cause and only logs it, so a failed request
        // never stops startup.
        config.a(new a_2.d_2() {
            @Override
            public void a(Throwable throwable) {
                Log.e("LL", "EmojiCompat initialization failed", throwable);
            }

            @Override
            public void b() {
                Log.i("LL", "EmojiCompat initialized");
            }
        });
        a_2.f(config);
    }
}
