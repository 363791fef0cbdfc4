package setup.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * This class helps to decide to show Ad in a keyboard or not.
 * */

@Keep
data class AdMobAdShowStatus(

    @SerializedName("emoji_recent_tab")
    val showRecentTab: Boolean?,

    @SerializedName("emoji_recent_tab_ad_unit_v2")
    val emojiRecentTabAdUnitId: String?,

    @SerializedName("emoji_recent_tab_ad_type")
    val emojiRecentTabAdType: String?,

    @SerializedName("emoji_first_tab")
    val showInFirstTab: Boolean?,

    @SerializedName("emoji_first_tab_ad_unit_v2")
    val emojiFirstTabAdUnitId: String?,

    @SerializedName("emoji_first_tab_ad_type")
    val emojiFirstTabAdType: String?,

    @SerializedName("about_screen")
    val showInAbout: Boolean = true,

    @SerializedName("audio_screen")
    val showInAudio: Boolean = true,

    @SerializedName("google_screen")
    val showInGoogle: Boolean = true,

    @SerializedName("settings_screen")
    val showInSettingsScreen: Boolean?,

    @SerializedName("settings_screen_ad_unit_v2")
    val settingsScreenAdUnitId: String?,

    @SerializedName("settings_screen_ad_type")
    val settingsScreenAdType: String?,

    @SerializedName("home_screen")
    val showInHomeScreen: Boolean?,

    @SerializedName("home_screen_ad_unit")
    val homeScreenAdUnitId: String?,

    @SerializedName("home_screen_banner_ad_unit")
    val homeScreenBannerAdUnitId: String?,

    @SerializedName("home_screen_ad_type")
    val homeScreenAdType: String?,

    @SerializedName("cache_expiration_time")
    val cacheExpirationTime: Long?,

    @SerializedName("cache_expiration_time_v2")
    val cacheExpirationTimeV2: Long?,

    @SerializedName("reload_after_switching_keyboard")
    val reloadInstantlyAfterImpression: Boolean?,

    @SerializedName("reload_instantly_in_ad_screen")
    val reloadInstantlyInAdScreen: Boolean = false,

    @SerializedName("reload_instantly_after_tab_change")
    val reloadInstantlyAfterTabChange: Boolean = false,

    @SerializedName("load_instantly_in_emoji_2_banner")
    val loadInstantlyEmoji2: Boolean = false

)
