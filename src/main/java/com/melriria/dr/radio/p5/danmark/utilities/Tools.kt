/*
 * Shared ad and scheduling helpers; runDelayed always posts to the main looper, so tasks run on
 * the UI thread whichever thread calls it.
 */
package com.melriria.dr.radio.p5.danmark.utilities

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.melriria.dr.radio.p5.danmark.R

object Tools {
    fun getBannerAdUnitId(context: Context): String = context.getString(R.string.banner_ad_unit_id)

    fun buildAdRequest(): AdRequest = AdRequest.Builder().build()

    fun runDelayed(delayMs: Long, task: Runnable) = Handler(Looper.getMainLooper()).postDelayed(task, delayMs)
}
