/*
 * Drives a flexible in-app update for one activity. Creating it registers an install listener and
 * checks for an update, starting the flow when one is available and flexible updates are allowed.
 * The listener completes the install as soon as the download finishes. The owning activity must
 * forward onResume, onActivityResult and onDestroy; the last one unregisters the listener.
 */
package com.melriria.dr.radio.p5.danmark.utilities

import android.app.Activity
import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.InstallStatus.DOWNLOADED
import com.google.android.play.core.install.model.UpdateAvailability

class InAppUpdate(private val activity: Activity) {
    private val manager = AppUpdateManagerFactory.create(activity)
    private val listener = InstallStateUpdatedListener { if (it.installStatus() == DOWNLOADED) manager.completeUpdate() }

    init {
        manager.registerListener(listener)
        check {
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(FLEXIBLE)) start(it)
        }
    }

    fun onResume() = check {
        // On resume, only an update the app already started is picked up again; a new one is not
        // offered here.
        if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) start(it)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only non-OK results for this request code are logged; a successful flow needs nothing
        // here, since the listener finishes the install.
        if (requestCode == REQUEST && resultCode != Activity.RESULT_OK) Log.e(TAG, "Update flow ended: $resultCode")
    }

    fun onDestroy() = manager.unregisterListener(listener)

    private fun check(onInfo: (AppUpdateInfo) -> Unit) {
        manager.appUpdateInfo.addOnSuccessListener(onInfo).addOnFailureListener { Log.e(TAG, "Update check failed: $it") }
    }

    private fun start(info: AppUpdateInfo) =
        manager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(FLEXIBLE), REQUEST)

    private companion object {
        const val TAG = "InAppUpdate"
        const val REQUEST = 1201
    }
}
