/*
 * Shows the current station and toggles playback. The play/stop button starts or stops
 * RadioService according to isRunning. The add button saves the station held in MyApplication as a
 * favourite. showStation redraws the name, button label and image on start and again on each
 * ChannelsLoadedEvent; the fragment is subscribed to the event bus only between onStart and
 * onStop.
 */
package fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melriria.dr.radio.p5.danmark.R
import com.melriria.dr.radio.p5.danmark.activities.MyApplication
import com.melriria.dr.radio.p5.danmark.services.RadioService
import com.melriria.dr.radio.p5.danmark.utilities.FavouriteManager
import com.melriria.dr.radio.p5.danmark.utilities.RadioChannelData
import events.ChannelsLoadedEvent
import java.net.URL
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val playStop = view.findViewById<Button>(R.id.play_stop)
        playStop.setOnClickListener {
            val context = requireContext()
            // Decided from the running flag, not from the label; example: with the service
            // stopped, play is true, so the service starts and the label becomes stop.
            val play = !RadioService.isRunning()
            if (play) {
                context.startService(Intent(context, RadioService::class.java))
            } else {
                context.stopService(Intent(context, RadioService::class.java))
            }
            playStop.setText(if (play) R.string.stop else R.string.play)
        }
        view.findViewById<Button>(R.id.add_favourite).setOnClickListener {
            // Nothing is saved until a station URL is set; the name and image may still be null.
            val url = MyApplication.getRadioUrl() ?: return@setOnClickListener
            FavouriteManager(requireContext())
                .addFavourite(RadioChannelData(url, MyApplication.radioName, MyApplication.radioImage))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws on register if the class has no @Subscribe method, so onChannelsLoaded
        // below must stay.
        EventBus.getDefault().register(this)
        showStation()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChannelsLoaded(event: ChannelsLoadedEvent) = showStation()

    private fun showStation() {
        val view = requireView()
        view.findViewById<TextView>(R.id.station_name).text = MyApplication.getHomeTitle()
        view.findViewById<Button>(R.id.play_stop).setText(if (RadioService.isRunning()) R.string.stop else R.string.play)
        // With no image URL, any bitmap shown earlier stays in place.
        val image = MyApplication.radioImage ?: return
        val imageView = view.findViewById<ImageView>(R.id.station_image)
        // Downloaded off the main thread, where network access is not allowed; runCatching
        // swallows any failure and the image stays unchanged.
        thread {
            val bitmap = runCatching { URL(image).openStream().use(BitmapFactory::decodeStream) }.getOrNull() ?: return@thread
            // post hands the bitmap back to the UI thread that owns the view.
            imageView.post { imageView.setImageBitmap(bitmap) }
        }
    }
}
