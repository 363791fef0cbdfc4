/*
 * Maps a numeric banner style to a fixed AdMob banner size, or falls back to an inline adaptive
 * banner.
 */
package setup.utils

import android.content.Context
import com.google.android.gms.ads.AdSize
import speech.SpeechLanguage

class AdSizeHelper {
    companion object{

        @JvmStatic
        fun getAdSize(context : Context, bannerStyle: Int?): AdSize {

            // Codes 0 to 4 pick fixed sizes; null or any other code gives an adaptive banner at
            // most 250 dp tall.
            return when(bannerStyle){
                0 -> AdSize.BANNER
                1 -> AdSize.LARGE_BANNER
                2 -> AdSize.MEDIUM_RECTANGLE
                3 -> AdSize.FULL_BANNER
                4 -> AdSize.LEADERBOARD
                else -> AdSize.getInlineAdaptiveBannerAdSize(
                    SpeechLanguage.getAdWidth(context), 250)
            }
        }
    }
}
