/*
 * Holds the app open ad settings that Gson reads from the JSON keys named in the SerializedName
 * annotations: a show interval, an enable switch, per-screen switches, and caching and daily
 * limits.
 */
package setup.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppOpenAdsData(
    @SerializedName("ad_show_interval")
    val adShowInterval: Int,

    @SerializedName("enable")
    val enable : Boolean,

    @SerializedName("home_screen")
    val homeScreen: Boolean,

    @SerializedName("setup_screen")
    val setupScreen: Boolean,

    @SerializedName("store_screen")
    val storeScreen: Boolean,

    @SerializedName("about_screen")
    val aboutScreen: Boolean = false,

    @SerializedName("audio_screen")
    val audioScreen: Boolean = false,

    @SerializedName("google_screen")
    val googleScreen: Boolean = false,


    @SerializedName("audio_google_screen_ads_interval_per_day")
    val adShowIntervalForAudioGoogleScreenPerDay: Int = 1,

    @SerializedName("settings_screen")
    val settingsScreen: Boolean = false,

    @SerializedName("enable_caching")
    val enableCaching: Boolean = false,


    @SerializedName("daily_cache_limit_audio_google")
    val dailyCacheLimitForAudioGoogle: Int = 3


)
