/*
 * Shows the now-playing notification as a foreground service, with the current home title as its
 * text.
 */
package playback

import android.app.Service
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.melriria.dr.radio.p5.danmark.R
import com.melriria.dr.radio.p5.danmark.activities.MyApplication

class PlaybackService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, MyApplication.NOW_PLAYING_CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.now_playing))
            .setContentText(MyApplication.getHomeTitle())
            .build()
        // Posts to the channel created in MyApplication.onNotificationPermissionHandled; reusing
        // id 1 means each start updates one notification rather than adding another.
        startForeground(1, notification)
        return START_NOT_STICKY
    }
}
