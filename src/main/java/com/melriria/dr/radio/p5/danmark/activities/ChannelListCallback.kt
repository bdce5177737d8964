/*
 * Handles the channel list reply. When the body holds at least one entry, the first channel's URL,
 * name and image are stored in MyApplication and a ChannelsLoadedEvent is posted on the default
 * EventBus. An empty or null body does nothing, and a failure is only logged.
 */
package com.melriria.dr.radio.p5.danmark.activities

import com.melriria.dr.radio.p5.danmark.utilities.Log
import com.melriria.dr.radio.p5.danmark.utilities.RadioChannelData
import com.melriria.dr.radio.p5.danmark.utilities.RadioChannelModel
import events.ChannelsLoadedEvent
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChannelListCallback : Callback<RadioChannelModel> {

    override fun onResponse(call: Call<RadioChannelModel>, response: Response<RadioChannelModel>) {
        if (response.body() != null) {
            val model = response.body()
            // Gives 0 when either the body data or the list is null.
            val size = model?.getData()?.size ?: 0
            if (size > 0) {
                // Only index 0 is used, and later channels are ignored.
                val channel: RadioChannelData? = model?.getData()?.get(0)
                MyApplication.setRadioUrl(channel?.getRadioUrl().toString())
                MyApplication.radioName = channel?.getRadioName().toString()
                MyApplication.radioImage = channel?.getRadioImage().toString()
                // Posted after all three values are stored, so subscribers read complete data.
                EventBus.getDefault().post(ChannelsLoadedEvent())
            }
        }
    }

    override fun onFailure(call: Call<RadioChannelModel>, t: Throwable) {
        // No retry and no event, so nothing changes in MyApplication.
        Log.error("error_data", t.toString())
    }
}
