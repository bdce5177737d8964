/*
 * Stores favourite stations as one JSON array string in private shared preferences. Gson parses
 * the string again on every read.
 */
package com.melriria.dr.radio.p5.danmark.utilities

import android.content.Context
import com.google.gson.Gson

class FavouriteManager(context: Context) {
    private val preferences = context.getSharedPreferences("favourites", Context.MODE_PRIVATE)

    fun getFavourites(): List<RadioChannelData> =
        Gson().fromJson(preferences.getString(KEY, "[]"), Array<RadioChannelData>::class.java).toList()

    /** Adds the station unless one with its stream URL is saved already. */
    fun addFavourite(channel: RadioChannelData) {
        val favourites = getFavourites()
        if (favourites.none { it.getRadioUrl() == channel.getRadioUrl() }) {
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new list, so an immediate getFavourites sees it.
            preferences.edit().putString(KEY, Gson().toJson(favourites + channel)).apply()
        }
    }

    private companion object {
        const val KEY = "list"
    }
}
