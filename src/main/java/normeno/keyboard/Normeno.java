/*
 * Application class that, when the process starts, creates the app-open ads manager exposed by its
 * getter and sets up EmojiCompat with a downloadable emoji font from a font provider.
 * Initialization runs asynchronously, and its outcome is only logged.
 */
package normeno.keyboard;

import android.app.Application;
import android.util.Log;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import normeno.keyboard.classic.R;

public class Normeno extends Application {
    private AppOpenAdsManager appOpenAdsManager;

    /** The app-open ads manager that the screens ask about ads. */
    public AppOpenAdsManager getAppOpenAdsManager() {
        return appOpenAdsManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdsManager = new AppOpenAdsManager(this);
        // The provider authority, its package, the font query and the certificate array identify
        // the font; the certificates let the font system check the provider's signature.
        final FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.Config config = new FontRequestEmojiCompatConfig(getApplicationContext(), fontRequest);
        // Makes EmojiCompat draw all emoji with the downloaded font, not only those the system
        // font lacks.
        config.setReplaceAll(true);
        config.registerInitCallback(new EmojiCompat.InitCallback() {
            @Override
            public void onFailed(Throwable throwable) {
                Log.e("LL", "EmojiCompat initialization failed", throwable);
            }

            @Override
            public void onInitialized() {
                Log.i("LL", "EmojiCompat initialized");
            }
        });
        EmojiCompat.init(config);
    }
}
