/*
 * Fetches the channel list from the backend when its view is created, lists the names, and plays
 * the channel that is tapped. The channels field holds the same list the adapter shows, so a tap
 * position maps straight to a channel.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.ListFragment
import api.ApiClient
import com.melriria.dr.radio.p5.danmark.R
import com.melriria.dr.radio.p5.danmark.services.RadioService
import com.melriria.dr.radio.p5.danmark.utilities.RadioChannelData
import com.melriria.dr.radio.p5.danmark.utilities.RadioChannelModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopHitsFragment : ListFragment() {
    private var channels = listOf<RadioChannelData>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ApiClient.getService().getChannels()?.enqueue(object : Callback<RadioChannelModel> {
            override fun onResponse(call: Call<RadioChannelModel>, response: Response<RadioChannelModel>) {
                // A missing body or data list is treated like a network failure, so both end in
                // the same empty-list message.
                val data = response.body()?.getData() ?: return onFailure(call, IllegalStateException())
                // The callback can arrive after the fragment is detached, when requireContext and
                // getString would throw.
                if (isAdded) {
                    channels = data
                    listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, data.map { it.getRadioName() })
                }
            }

            override fun onFailure(call: Call<RadioChannelModel>, t: Throwable) {
                if (isAdded) setEmptyText(getString(R.string.channels_failed))
            }
        })
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) =
        RadioService.play(requireContext(), channels[position])
}
