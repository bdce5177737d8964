/*
 * Runs the splash screen: it hides the system bars, shows a progress bar, initializes the shared
 * AdManager and then asks the backend whether this device may use the app. An accepted device goes
 * straight to MainActivity when launchMode is 1; any other launchMode first waits out a countdown.
 * When the countdown ends, it either shows an ad and continues from the ad listener, or goes on
 * directly. Both paths start the channel fetch and open MainActivity. A rejected device, a missing
 * body or a failed request shows a dialog whose OK button ends the whole process.
 */
package com.melriria.dr.radio.p5.danmark.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Process
import android.view.View
import android.view.WindowInsets
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import ads.AdManager
import api.ApiClient
import base.BaseActivity
import com.melriria.dr.radio.p5.danmark.R
import com.melriria.dr.radio.p5.danmark.utilities.Log
import com.melriria.dr.radio.p5.danmark.utilities.encoding.Decode
import device.DeviceInfo
import models.DeviceCheckResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivitySplash : BaseActivity() {
    /**
     * Read from the "i" extra before the device check starts. Only 1 skips the countdown, and any
     * other value, including the default 0, runs it.
     */
    private var launchMode = 0
    /**
     * Passed to startCountdownFor, so 5 gives a 5000 ms timer that ticks every 1000 ms.
     */
    private var delaySeconds: Long = 5 // Default
    private var progressBar: ProgressBar? = null
    /**
     * Updated on every tick and set to 0 on both paths just before MainActivity opens.
     */
    private var secondsLeft: Long = 0
    /**
     * Kept so onDestroy can cancel it; otherwise onFinish could still fire and open MainActivity
     * after this activity is gone.
     */
    private var countdown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideSystemBars()
        setContentView(R.layout.activity_splash)
        progressBar = findViewById(R.id.progressBar)
        progressBar?.visibility = ProgressBar.VISIBLE

        // The !! throws if getInstance returns null. initialize runs here, well before any showAd
        // call from the countdown.
        val adManager = AdManager.getInstance()!! // Shared ad manager instance
        adManager.initialize(this)

        try {
            // getIntExtra returns 0 when the extra is absent.
            launchMode = intent.getIntExtra("i", 0)
        } catch (e: Exception) {
            Log.logException(e)
        }

        // Must run after launchMode is set, because the response callback branches on it.
        checkDevice() // STARTS THE API CALL
    }

    fun hideSystemBars() {
        // API 30 and later use WindowInsetsController, where a swipe shows the bars briefly. Older
        // versions fall back to the deprecated visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.decorView?.windowInsetsController?.let { controller ->
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                controller.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        }
    }

    fun checkDevice() {
        val devId = Decode.encode(DeviceInfo.getDeviceId())
        val apiAccessKey = "YOUR_API_KEY"
        val endpoint = "apidev.php?devId=$devId&apikeystore=$apiAccessKey"

        // If getDeviceStatus returns null, no request is sent and no callback runs, so the splash
        // stays on its progress bar.
        ApiClient.getService().getDeviceStatus(endpoint)?.enqueue(object : Callback<DeviceCheckResponse?> {
            override fun onResponse(call: Call<DeviceCheckResponse?>, response: Response<DeviceCheckResponse?>) {
                // There are three outcomes. A status of true continues. A body whose status is
                // false or null shows the backend message, or the fallback string. A null body,
                // which Retrofit gives for non-2xx replies, shows the fallback.
                if (response.body() != null) {
                    val checkService = response.body()
                    if (checkService?.getStatus() == true) {
                        // Success: Route based on launchMode
                        if (launchMode == 1) {
                            openMainActivity()
                        } else {
                            startCountdownFor(delaySeconds)
                        }
                    } else {
                        // Backend rejected the device; show its message if any
                        showErrorDialog(this@ActivitySplash, checkService?.getMessage()
                            ?: resources.getString(R.string.splash_checkdev_not))
                    }
                } else {
                    // Body was null
                    showErrorDialog(this@ActivitySplash, resources.getString(R.string.splash_checkdev_not))
                }
            }

            // Covers network errors and responses that could not be parsed.
            override fun onFailure(call: Call<DeviceCheckResponse?>, t: Throwable) {
                // Request failed
                showErrorDialog(this@ActivitySplash, resources.getString(R.string.splash_checkdev_not))
            }
        })
    }


    fun openMainActivity() {
        val mainActivity = Intent(this, MainActivity::class.java)
        mainActivity.setPackage(packageName)
        startActivity(mainActivity)
        // Removing the splash from the back stack means Back from MainActivity does not return
        // here.
        finish()
    }

    /**
     * OK runs finishAffinity to close this task's activities, then kills the process.
     */
    fun showErrorDialog(context: Context, message: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            this@ActivitySplash.finishAffinity()
            Process.killProcess(Process.myPid())
        }
        val alert = alertDialog.create()
        alert.show()
    }

    private fun startCountdownFor(seconds: Long) {
        countdown = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adds 1 so a partial second counts as whole: 4990 ms gives 4+1 = 5, and 10 ms
                // gives 0+1 = 1.
                secondsLeft = (millisUntilFinished / 1000) + 1 // remaining seconds
            }

            override fun onFinish() {
                // Roughly 30% of the time the ad manager runs first and proceeds through its listener
                if ((1..50).random() <= 15) {
                    // Navigation now waits until the ad manager calls onAdFinished on this
                    // listener.
                    AdManager.getInstance()?.showAd(ProceedCallback(this@ActivitySplash))
                } else {
                    secondsLeft = 0 // Allow navigation
                    // The channel request is not awaited. Its result reaches ChannelListCallback
                    // after MainActivity has already started.
                    fetchRadioChannels()
                    openMainActivity()
                }
            }
        }.start()
    }

    /**
     * A nested, not inner, class, so it gets the activity passed in explicitly. It can still call
     * the outer class's private members.
     */
    class ProceedCallback(context: ActivitySplash) : AdManager.Listener {
        private val activityRef: ActivitySplash = context

        override fun onAdFinished() {
            // Repeats the direct path's steps in the same order.
            activityRef.secondsLeft = 0 // Allow navigation
            activityRef.fetchRadioChannels()
            activityRef.openMainActivity()
        }
    }

    override fun onDestroy() {
        countdown?.cancel()
        super.onDestroy()
    }

    private fun fetchRadioChannels() {
        val api = ApiClient.getService()
        val call = api.getChannels()
        // A null call sends nothing.
        call?.enqueue(ChannelListCallback())
    }

}
