// Stand-in for the Google Mobile Ads SDK, which no registry serves: the members the app calls; no real ads.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

internal fun onMain(task: () -> Unit) = Handler(Looper.getMainLooper()).post(task)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}

class LoadAdError(val message: String)

abstract class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}

    open fun onAdLoaded() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

class AdView(context: Context) : View(context) {
    private var adUnitId = ""
    private var adListener: AdListener? = null

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdSize(adSize: AdSize) {}

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    /**
     * Unlike the real SDK, nothing is fetched: an empty ad unit id reports a load failure and any
     * other id reports a load, posted to the main thread.
     */
    fun loadAd(request: AdRequest) = onMain {
        if (adUnitId.isEmpty()) adListener?.onAdFailedToLoad(LoadAdError("No ad unit id")) else adListener?.onAdLoaded()
    }
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this

        fun build() = RequestConfiguration()
    }
}

object MobileAds {
    fun setRequestConfiguration(configuration: RequestConfiguration) {}

    fun initialize(context: Context, onComplete: (Any?) -> Unit) = onMain { onComplete(null) }
}
