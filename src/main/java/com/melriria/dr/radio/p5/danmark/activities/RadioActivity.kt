/*
 * Keeps the last selected drawer index in memory, so the index is lost with the process. Also
 * opens store listings. Both store helpers go through openStore, which tries the market scheme
 * first and falls back to the store's https page when no app handles it.
 */
package com.melriria.dr.radio.p5.danmark.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Store pages and the drawer item last selected. */
object RadioActivity {
    private var selectedIndex = 0

    fun getSelectedIndex() = selectedIndex

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun openMoreApps(activity: Activity) = openStore(activity, "search?q=pub:Melriria", "search?q=pub:Melriria")

    /**
     * The web path adds apps/ before details and the market path does not; example: package a.b
     * gives details?id=a.b for the app and apps/details?id=a.b for the web.
     */
    fun openStorePage(context: Context, packageName: String) =
        openStore(context, "details?id=$packageName", "apps/details?id=$packageName")

    /** In the store app, else on the store's web site. */
    private fun openStore(context: Context, page: String, webPage: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$page")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/$webPage")))
        }
    }
}
