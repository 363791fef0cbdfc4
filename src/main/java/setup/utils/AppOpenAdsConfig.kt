package setup.utils

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * Ad settings from the remote config, kept as their JSON strings in the default shared
 * preferences, and the voice engine chosen in the keyboard settings.
 */
object AppOpenAdsConfig {
    private const val BANNER_SIZES = "admob_banner_size"
    private const val APP_OPEN_ADS = "app_open_ads"
    private const val SHOW_STATUS = "show_admob_ad"
    const val VOICE_ENGINE = "pref_voice_engine"

    private val gson = Gson()

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    private fun save(context: Context, key: String, json: String?) =
        prefs(context).edit().putString(key, json).apply()

    /**
     * Gson skips Kotlin defaults in classes without a no-argument constructor, so the JSON is laid
     * over the defaults' JSON. Absent or invalid JSON gives null.
     */
    private fun <T> parse(context: Context, key: String, defaults: T, type: Class<T>): T? {
        val json = prefs(context).getString(key, null)
        if (json.isNullOrEmpty()) return null
        return try {
            val tree = gson.toJsonTree(defaults).asJsonObject
            for ((name, value) in JsonParser.parseString(json).asJsonObject.entrySet()) {
                tree.add(name, value)
            }
            gson.fromJson(tree, type)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun saveAdBannerSizes(context: Context, json: String?) = save(context, BANNER_SIZES, json)

    @JvmStatic
    fun saveAppOpenAds(context: Context, json: String?) = save(context, APP_OPEN_ADS, json)

    @JvmStatic
    fun saveAdMobAdShowStatus(context: Context, json: String?) = save(context, SHOW_STATUS, json)

    @JvmStatic
    fun getAdBannerSizes(context: Context): AdBannerSizes? =
        parse(context, BANNER_SIZES, AdBannerSizes(), AdBannerSizes::class.java)

    @JvmStatic
    fun getAppOpenAdsData(context: Context): AppOpenAdsData? =
        parse(context, APP_OPEN_ADS, AppOpenAdsData(0, false, false, false, false), AppOpenAdsData::class.java)

    @JvmStatic
    fun getAdMobAdShowStatus(context: Context): AdMobAdShowStatus? = parse(
        context, SHOW_STATUS,
        AdMobAdShowStatus(
            showRecentTab = null, emojiRecentTabAdUnitId = null, emojiRecentTabAdType = null,
            showInFirstTab = null, emojiFirstTabAdUnitId = null, emojiFirstTabAdType = null,
            showInSettingsScreen = null, settingsScreenAdUnitId = null, settingsScreenAdType = null,
            showInHomeScreen = null, homeScreenAdUnitId = null, homeScreenBannerAdUnitId = null,
            homeScreenAdType = null, cacheExpirationTime = null, cacheExpirationTimeV2 = null,
            reloadInstantlyAfterImpression = null
        ),
        AdMobAdShowStatus::class.java
    )

    @JvmStatic
    fun isAppOpenAdsEnabled(context: Context): Boolean = getAppOpenAdsData(context)?.enable ?: false

    /** "default" (the system recognizer) until a voice engine is chosen in the settings. */
    @JvmStatic
    fun getSelectedVoiceEngine(context: Context): String =
        prefs(context).getString(VOICE_ENGINE, "default") ?: "default"
}
