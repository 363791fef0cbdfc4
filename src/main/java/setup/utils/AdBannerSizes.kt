/*
 * Gson-mapped banner size codes per screen, each read from its JSON key; constructor defaults are
 * 0 for home and 5 otherwise.
 */
package setup.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdBannerSizes(
    @SerializedName("home")
    val home: Int = 0,
    @SerializedName("about")
    val about: Int = 5,
    @SerializedName("audio")
    val audio: Int = 5,
    @SerializedName("google")
    val google: Int = 5
) {
}
