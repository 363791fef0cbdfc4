// Stand-in for Google Mobile Ads' AppOpenAd (play-services-ads is not served). No network: load
// hands over an ad on the main looper, show starts AdActivity and reports the ad shown, and the
// AdActivity finishing reports it dismissed. Like the real one, an ad shows once.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class AppOpenAd {
    private static AppOpenAd showing;

    private FullScreenContentCallback callback;
    private boolean shown;

    private AppOpenAd() {
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        main().post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST,
                        "The ad unit ID is empty."));
            } else {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            main().post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                }
            });
            return;
        }
        shown = true;
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
        main().post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** Called by AdActivity when it finishes. */
    public static void onAdActivityFinished() {
        AppOpenAd ad = showing;
        showing = null;
        if (ad != null && ad.callback != null) main().post(ad.callback::onAdDismissedFullScreenContent);
    }
}
