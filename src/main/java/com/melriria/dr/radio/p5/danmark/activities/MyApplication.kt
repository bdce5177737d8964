package com.melriria.dr.radio.p5.danmark.activities

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.melriria.dr.radio.p5.danmark.R
import device.DeviceInfo
import java.security.MessageDigest

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /** Called once the notification permission was answered, whatever the answer. */
    fun onNotificationPermissionHandled(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOW_PLAYING_CHANNEL, activity.getString(R.string.now_playing), NotificationManager.IMPORTANCE_LOW
            )
            activity.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    companion object {
        const val NOW_PLAYING_CHANNEL = "now_playing"
        private var instance: MyApplication? = null
        private var radioUrl: String? = null
        var radioName: String? = null
        var radioImage: String? = null

        fun getInstance() = instance

        fun setRadioUrl(url: String) {
            radioUrl = url
        }

        fun getRadioUrl() = radioUrl

        /** The station's name once known, else the app's name. */
        fun getHomeTitle(): String = radioName ?: instance!!.getString(R.string.app_name)

        /** The ad test id of this device: the MD5 of its device id in upper-case hex. */
        fun getTestDeviceId(): String = MessageDigest.getInstance("MD5")
            .digest((DeviceInfo.getDeviceId() ?: "").toByteArray())
            .joinToString("") { "%02X".format(it) }
    }
}
