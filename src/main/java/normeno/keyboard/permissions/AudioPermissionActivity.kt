/*
 * Shows the audio permission screen, with one button that opens this app's system settings page
 * and a banner ad in the adsParent container. onCreate inflates the layout, wires the button to
 * this activity as click listener, sets the title and then calls loadBannerAd. loadBannerAd can
 * skip the banner based on the app-open ads manager and the configured show flags. Tapping the
 * button launches the settings page and closes the activity.
 */
package normeno.keyboard.permissions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import base.BaseActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import normeno.keyboard.Normeno
import normeno.keyboard.classic.R
import setup.utils.AdSizeHelper
import setup.utils.AppOpenAdsConfig

class AudioPermissionActivity : BaseActivity(), View.OnClickListener {

    private var goToSettingsButton: Button? = null
    private val TAG = "AudioPermissionActivity"

    private fun loadBannerAd() {
        val manager = (application as Normeno).appOpenAdsManager
        // Skips the banner when a manager exists but reports no ad available; a null manager lets
        // loading go on.
        if (manager != null && !manager.isAdAvailable()) return


        val adMobAdSizes = AppOpenAdsConfig.getAdBannerSizes(this)
        val adMobAdShowStatus = AppOpenAdsConfig.getAdMobAdShowStatus(this)
        // A null show status counts as allowed; only an explicit false showInAudio stops the
        // banner.
        if (adMobAdShowStatus != null && !adMobAdShowStatus.showInAudio) return

        // Throws if the layout lacks adsParent, so the layout must keep that container.
        val adContainer = findViewById<LinearLayout>(R.id.adsParent)!!

        // Create a new ad view.
        val adView = AdView(this)
        adView.id = View.generateViewId()
        adView.adUnitId = resources.getString(R.string.audio_permission_screen_banner_ad_id)

        // Ad size from the configured audio banner size (0 when not configured).
        val adSize = AdSizeHelper.getAdSize(this, adMobAdSizes?.audio ?: 0)
        Log.d(TAG, "ad size $adSize")
        adView.setAdSize(adSize)


        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        adView.loadAd(adRequest)
        // Failures are only logged; nothing retries or hides the container.
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                Log.d(TAG, "loadAdError $error")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                // Code to be executed when the user clicks on an ad.
            }


            override fun onAdOpened() {
                super.onAdOpened()
                Log.d(TAG, "ad opened")
                // Code to be executed when the ad is displayed.
            }
        }

        // Add the banner ad view to the adContainer in the layout.
        if (adContainer.childCount > 0) adContainer.removeAllViews()
        // Clearing first means a repeat call replaces the banner instead of stacking a second one.
        adContainer.addView(adView)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_permission_activity)
        goToSettingsButton = findViewById(R.id.btnGoToSettings)
        // The button must exist in audio_permission_activity, or the !! throws here.
        goToSettingsButton!!.setOnClickListener(this)
        setScreenTitle(resources.getString(R.string.audio_permission))
        // Runs after setContentView because loadBannerAd looks up adsParent in the inflated
        // layout.
        loadBannerAd()
    }

    override fun onClick(v: View) {
        val id = v.id
        // Since this activity is the shared listener, the id check picks out the settings button
        // and ignores other views.
        if (id == goToSettingsButton!!.id) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package: URI naming this app makes the settings action open its details page.
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
            // Finishing means returning from settings does not land back on this screen.
            finish()
        }
    }

}
