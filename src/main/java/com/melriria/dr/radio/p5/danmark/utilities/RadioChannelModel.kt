/*
 * Plain holders that Gson fills from channel JSON; any field stays null when its key is absent.
 */
package com.melriria.dr.radio.p5.danmark.utilities

class RadioChannelModel(private val data: List<RadioChannelData>?) {
    fun getData() = data
}

class RadioChannelData(private val radioUrl: String?, private val radioName: String?, private val radioImage: String?) {
    fun getRadioUrl() = radioUrl

    fun getRadioName() = radioName

    fun getRadioImage() = radioImage
}
