/*
 * Keeps process-wide state in the companion: the application instance set in onCreate, plus the
 * current station's stream URL, name and image, which other code reads to play and label it.
 * getHomeTitle falls back to the app name when no station name is set, and its !! throws if
 * onCreate has not run yet.
 */
package com.melriria.dr.radio.p5.danmark.activities

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.melriria.dr.radio.p5.danmark.R
import device.DeviceInfo
import java.security.MessageDigest

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /** Creates the now-playing channel once the notification permission was answered, whatever the answer. */
    fun onNotificationPermissionHandled(activity: Activity) {
        // IMPORTANCE_LOW lets the now-playing notification appear without sound; calling this
        // again with the same id does not add a second channel.
        val channel = NotificationChannel(
            NOW_PLAYING_CHANNEL, activity.getString(R.string.now_playing), NotificationManager.IMPORTANCE_LOW
        )
        activity.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    companion object {
        const val NOW_PLAYING_CHANNEL = "now_playing"
        private var instance: MyApplication? = null
        /**
         * Private, with a setter that takes only a non-null String, so once set the URL cannot go
         * back to null.
         */
        private var radioUrl: String? = null
        var radioName: String? = null
        var radioImage: String? = null

        fun getInstance() = instance

        fun setRadioUrl(url: String) {
            radioUrl = url
        }

        fun getRadioUrl() = radioUrl

        fun getHomeTitle(): String = radioName ?: instance!!.getString(R.string.app_name)

        /** The MD5 of the device id in upper-case hex. */
        fun getTestDeviceId(): String = MessageDigest.getInstance("MD5")
            .digest((DeviceInfo.getDeviceId() ?: "").toByteArray())
            .joinToString("") { "%02X".format(it) }
    }
}
