/*
 * Holds one interstitial at a time for the whole process. loadAds fetches an ad for an activity,
 * and showAd hands it out once and then forgets it. Both methods share the host field, which
 * initialize and loadAds overwrite. loadAds must succeed before showAd for an ad to appear;
 * otherwise the listener runs at once.
 */
package ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.melriria.dr.radio.p5.danmark.R
import com.melriria.dr.radio.p5.danmark.utilities.Log
import com.melriria.dr.radio.p5.danmark.utilities.Tools

/** The interstitial, shown over the screen last handed in. */
class AdManager private constructor() {
    interface Listener {
        fun onAdFinished()
    }

    /**
     * Typed as Context so initialize can take any context; if the last value is not an Activity,
     * showAd skips the ad because the cast below gives null.
     */
    private var host: Context? = null
    private var interstitial: InterstitialAd? = null

    fun initialize(context: Context) {
        host = context
    }

    fun loadAds(activity: Activity) {
        host = activity
        val adUnitId = activity.getString(R.string.interstitial_ad_unit_id)
        InterstitialAd.load(activity, adUnitId, Tools.buildAdRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitial = ad
                Log.d(TAG, "Interstitial loaded")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.d(TAG, error.message)
            }
        })
    }

    /** The listener is called when the interstitial is dismissed, or at once when none is loaded. */
    fun showAd(listener: Listener) {
        val ad = interstitial
        val activity = host as? Activity
        // The early return calls the listener synchronously, on the caller's thread.
        if (ad == null || activity == null) return listener.onAdFinished()
        // Cleared before showing, so a second showAd cannot show the same ad again; another
        // loadAds is needed for the next one.
        interstitial = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = listener.onAdFinished()
        }
        ad.show(activity)
    }

    companion object {
        private const val TAG = "AdManager"
        private val instance = AdManager()

        fun getInstance(): AdManager? = instance
    }
}
