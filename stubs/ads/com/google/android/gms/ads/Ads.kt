// Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members the app calls.
// It serves no ads; loads report to the app's listeners on the main thread.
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

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}

    open fun onAdLoaded() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

/** A blank banner place, as high as its ad size. */
class AdView(context: Context) : View(context) {
    private var adUnitId: String? = null
    private var adSize: AdSize? = null
    private var adListener: AdListener? = null

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
        minimumHeight = (adSize.height * resources.displayMetrics.density).toInt()
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    fun loadAd(request: AdRequest) = onMain {
        if (adUnitId.isNullOrEmpty() || adSize == null) {
            adListener?.onAdFailedToLoad(LoadAdError(1, "Ad unit id and ad size must be set"))
        } else {
            adListener?.onAdLoaded()
        }
    }
}

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds = listOf<String>()

        fun setTestDeviceIds(ids: List<String>) = apply { testDeviceIds = ids }

        fun build() = RequestConfiguration(testDeviceIds)
    }
}

object MobileAds {
    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete(status: Any)
    }

    private var configuration = RequestConfiguration.Builder().build()

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        this.configuration = configuration
    }

    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        onMain { listener.onInitializationComplete(configuration) }
}
