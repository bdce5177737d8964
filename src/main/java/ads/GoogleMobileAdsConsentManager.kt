/*
 * Wraps the User Messaging Platform consent state in a process-wide instance built on the
 * application context. gatherConsent first refreshes the consent info and then shows the form only
 * if it is required. onComplete receives null on success, or the FormError from whichever of the
 * two steps failed.
 */
package ads

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class GoogleMobileAdsConsentManager private constructor(context: Context) {
    private val consentInformation = UserMessagingPlatform.getConsentInformation(context)

    fun canRequestAds() = consentInformation.canRequestAds()

    fun gatherConsent(activity: Activity, onComplete: (FormError?) -> Unit) {
        consentInformation.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onComplete)
        }, onComplete)
    }

    companion object {
        private var instance: GoogleMobileAdsConsentManager? = null

        fun getInstance(context: Context) =
            instance ?: GoogleMobileAdsConsentManager(context.applicationContext).also { instance = it }
    }
}
