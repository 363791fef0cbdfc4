/*
 * Follows the foreground activity through activity callbacks and the process foreground event to
 * load and show one AdMob app-open ad. The constructor registers both observers. The created,
 * started and resumed callbacks record currentActivity but skip the ad's own AdActivity. Process
 * ON_START, or the start of any activity other than MainActivity, leads to showAdIfAvailable or
 * loadAd. The ad is kept in appOpenAd and counts as fresh for four hours after loading, while
 * isLoading and isShowingAd keep loads and shows from overlapping. Per-screen switches, caching
 * and the permission-screen interval come from AppOpenAdsConfig. Loads, shows and load failures
 * are logged to Firebase Analytics.
 */
package normeno.keyboard

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.core.os.bundleOf
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import net.calvevio.android.extra.WebViewActivity
import net.calvevio.android.keyboard.AboutActivity
import net.calvevio.android.keyboard.LatinIMESettings
import normeno.keyboard.classic.R
import normeno.keyboard.permissions.AudioPermissionActivity
import normeno.keyboard.permissions.GoogleAppInstallationActivity
import setup.CustomThemeActivity
import setup.MainActivity
import setup.ThemeChooserActivity
import setup.utils.AppOpenAdsConfig
import java.util.Date

/** Loads and shows app-open ads on the screens enabled in the remote config. */
class AppOpenAdsManager(myApplication: Application) : LifecycleEventObserver, ActivityLifecycleCallbacks {
    companion object {
        /**
         * 3,600,000 ms, multiplied by hour counts in the freshness and interval checks.
         */
        private const val MILLI_SECONDS_IN_A_HOUR: Long = 1000L * 60 * 60

    }

    private val application: Application
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    /**
     * This is written only when an ad is dismissed on the audio or Google permission screens. It
     * starts at 0, so the first interval check always passes.
     */
    private var lastDismissedTime: Long = 0

    /**
     * This is set before show() and cleared on dismiss or show failure, so a second trigger cannot
     * show the same ad twice.
     */
    private var isShowingAd = false

    private var isLoading = false


    /**
     * Uses Date time in ms and is compared against the current time by isLoadedWithinHours.
     */
    private var lastLoadTime: Long = 0
    private val TAG = "AppOpenManager"


    private var lastShownTime: Long = 0

    private val AD_UNIT_ID: String

    init {
        this.application = myApplication
        AD_UNIT_ID = application.resources.getString(R.string.app_open)
        myApplication.registerActivityLifecycleCallbacks(this)
        // Process ON_START arrives through onStateChanged, separately from the per-activity
        // callbacks.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun showAdIfAvailable() {
        if (isShowingAd) {
            return
        }

        // Both the global switch and the per-screen switch must be on before anything is shown or
        // loaded.
        if (AppOpenAdsConfig.isAppOpenAdsEnabled(application) && isCurrentScreenEnabled()) {
            if (hasFreshAd()) {
                val fullScreenContentCallback: FullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // A shown ad cannot be reused, so it is dropped before any reload.
                            appOpenAd = null
                            isShowingAd = false
                            // This timestamp drives hasAdIntervalElapsed, which limits how often
                            // the permission screens get an ad.
                            if (currentActivity is AudioPermissionActivity || currentActivity is GoogleAppInstallationActivity) {
                                lastDismissedTime = System.currentTimeMillis()
                            }
                            // A replacement is preloaded only when caching is on and the daily
                            // cache limit is above zero.
                            if (isDailyCacheAvailable()) {
                                loadAd()
                            }
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            isShowingAd = false
                            if (isDailyCacheAvailable()) {
                                loadAd()
                            }

                        }

                        override fun onAdShowedFullScreenContent() {
                            isShowingAd = true
                            lastShownTime = System.currentTimeMillis()
                            FirebaseAnalytics.getInstance(application).logEvent("app_open_ads_shown", bundleOf())
                        }
                    }
                appOpenAd?.setFullScreenContentCallback(fullScreenContentCallback)
                // If no activity is tracked, the callback is attached but nothing is shown and
                // isShowingAd stays false.
                currentActivity?.let {
                    isShowingAd = true
                    appOpenAd?.show(it)
                }

            } else {
                // With caching off, onAdLoaded calls back into this method, so the ad is shown as
                // soon as it arrives.
                loadAd()
            }
        }
    }

    private fun loadAd() {
        // This guard keeps one request in flight and avoids replacing a still-fresh ad.
        if (hasFreshAd() || isLoading || !AppOpenAdsConfig.isAppOpenAdsEnabled(application)) {
            return
        }
        isLoading = true
        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoading = false
                    FirebaseAnalytics.getInstance(application).logEvent(
                        "app_open_ads_failed", bundleOf(
                            "message" to loadAdError.message,
                            "code" to loadAdError.code
                        )
                    )
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoading = false
                    isShowingAd = false
                    lastLoadTime = Date().time
                    // A missing config counts as caching enabled, so the ad is only stored, not
                    // shown.
                    val cachingEnabled =
                        AppOpenAdsConfig.getAppOpenAdsData(application)?.enableCaching ?: true
                    if (!cachingEnabled) {
                        showAdIfAvailable()
                    }

                    FirebaseAnalytics.getInstance(application).logEvent("app_open_ads_loaded", bundleOf())
                }
            }
        val request: AdRequest = createAdRequest()
        loadCallback?.let { AppOpenAd.load(this.application, AD_UNIT_ID, request, 1, it) }
    }

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    private fun isLoadedWithinHours(hours: Long): Boolean {

        // For example, an ad loaded 3 hours ago gives 10,800,000 < 14,400,000, so it is still
        // fresh.
        val dateDifference: Long = Date().time - lastLoadTime
        return dateDifference < MILLI_SECONDS_IN_A_HOUR * hours
    }

    private fun hasFreshAd(): Boolean {
        return appOpenAd != null && isLoadedWithinHours(4)
    }

    private fun isDailyCacheAvailable(): Boolean {

        val config = AppOpenAdsConfig.getAppOpenAdsData(application)
        return if (config?.enableCaching == true) {
            // Only checks that the limit is positive; nothing here counts loads against it.
            config.dailyCacheLimitForAudioGoogle > 0

        } else false
    }


    /**
     * With no fresh ad this returns true. With a fresh ad it returns true only when the current
     * screen is the audio or Google permission screen and the interval has not yet elapsed.
     */
    fun isAdAvailable(): Boolean {
        return if (hasFreshAd()) {
            !(currentActivity !is AudioPermissionActivity && !(currentActivity is GoogleAppInstallationActivity) || hasAdIntervalElapsed())
        } else
            true
    }

    private fun isCurrentScreenEnabled(): Boolean {
        // Without remote config, no screen is enabled.
        val remoteConfig = AppOpenAdsConfig.getAppOpenAdsData(application) ?: return false
        return when (currentActivity) {
            is MainActivity -> {
                remoteConfig.homeScreen
            }

            is ThemeChooserActivity -> {
                false
            }

            is LatinIMESettings -> {
                remoteConfig.settingsScreen
            }

            is CustomThemeActivity, is WebViewActivity -> {
                false
            }

            is AboutActivity -> {
                remoteConfig.aboutScreen
            }

            is AudioPermissionActivity -> {
                // The permission screens also need the interval since the last dismissal there to
                // have passed.
                remoteConfig.audioScreen && isPermissionScreenEligible()
            }

            is GoogleAppInstallationActivity -> {
                remoteConfig.googleScreen && isPermissionScreenEligible()
            }

            else -> {
                false
            }
        }
    }


    private fun isPermissionScreenEligible(): Boolean {
        return (currentActivity is AudioPermissionActivity || currentActivity is GoogleAppInstallationActivity) && hasAdIntervalElapsed()
    }

    private fun hasAdIntervalElapsed(): Boolean {
        val currentTime = System.currentTimeMillis()
        val elapsed = currentTime - lastDismissedTime
        val ENABLED_HOURS = 24
        // A missing config means one ad per day, a 24-hour gap.
        val adsPerDay = AppOpenAdsConfig.getAppOpenAdsData(application)?.adShowIntervalForAudioGoogleScreenPerDay ?: 1
        // For example, 4 ads per day give 24 / 4 = 6 hours and 5 give 4 hours. A value of 0 throws
        // ArithmeticException and falls back to 6 hours, and values above 24 give 0 hours, so the
        // check always passes.
        val expectedInHours = try {
            (ENABLED_HOURS / adsPerDay).toLong()
        } catch (exp: Exception) {
            6L
        }
        return elapsed >= MILLI_SECONDS_IN_A_HOUR * expectedInHours
    }

    /**
     * Matches by class rather than by instance, so destroying any instance of the tracked type
     * clears currentActivity. Types not listed never clear it.
     */
    private fun isSameActivityType(activity: Activity?): Boolean {
        return when (activity) {
            is MainActivity -> currentActivity is MainActivity
            is AudioPermissionActivity -> currentActivity is AudioPermissionActivity
            is GoogleAppInstallationActivity -> currentActivity is GoogleAppInstallationActivity
            is ThemeChooserActivity -> currentActivity is ThemeChooserActivity
            is LatinIMESettings -> currentActivity is LatinIMESettings
            is AboutActivity -> currentActivity is AboutActivity
            is CustomThemeActivity -> currentActivity is CustomThemeActivity
            is WebViewActivity -> currentActivity is WebViewActivity

            else -> false
        }
    }


    /**
     * Caching only preloads on these secondary screens and only when the config enables caching.
     */
    private fun isEligibleForCaching(activity: Activity): Boolean {
        val remoteConfig = AppOpenAdsConfig.getAppOpenAdsData(application)
        return remoteConfig != null && remoteConfig.enableCaching &&
                (activity is LatinIMESettings || activity is AboutActivity ||
                        activity is ThemeChooserActivity || activity is WebViewActivity ||
                        activity is CustomThemeActivity)
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the
            // foreground.
            Lifecycle.Event.ON_START -> {
                showAdIfAvailable()
            }

            else -> {}
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The ad's own activity must not replace the screen the ad was shown over.
        if (activity is AdActivity) {
            return
        }
        currentActivity = activity
    }

    /**
     * Clearing here keeps a destroyed activity from being used to show an ad.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (isSameActivityType(activity)) {
            currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is AdActivity) {
            return
        }
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is AdActivity) {
            return
        }
        currentActivity = activity

        // MainActivity gets ads only through the process ON_START path.
        if (activity is MainActivity) {
            return
        }

        // On cache-eligible screens without a fresh ad, the ad is preloaded silently. Otherwise an
        // enabled screen tries to show what is loaded or starts a load.
        if (!hasFreshAd() && isEligibleForCaching(activity)) {
            loadAd()
        } else {
            if (isCurrentScreenEnabled()) {
                showAdIfAvailable()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
