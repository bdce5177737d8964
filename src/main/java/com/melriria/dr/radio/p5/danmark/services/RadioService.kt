/*
 * Plays the stream whose URL MyApplication holds, with one MediaPlayer per service instance. play
 * stores the channel in MyApplication and then starts the service. Each start command replaces the
 * player and prepares it asynchronously. Once the player is prepared, it starts playback and
 * PlaybackService for the notification. onDestroy releases the player and stops PlaybackService.
 * The running flag, read through isRunning, follows the service's lifecycle, not whether audio is
 * actually playing.
 */
package com.melriria.dr.radio.p5.danmark.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import com.melriria.dr.radio.p5.danmark.activities.MyApplication
import com.melriria.dr.radio.p5.danmark.utilities.Log
import com.melriria.dr.radio.p5.danmark.utilities.RadioChannelData
import playback.PlaybackService

class RadioService : Service() {
    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Releasing the old player first lets a new start switch stations instead of playing two
        // streams.
        player?.release()
        running = true
        player = MediaPlayer().apply {
            try {
                setDataSource(MyApplication.getRadioUrl())
                setOnPreparedListener {
                    it.start()
                    startService(Intent(this@RadioService, PlaybackService::class.java))
                }
                prepareAsync()
            } catch (e: Exception) {
                Log.logException(e)
                stopSelf()
            }
        }
        // The system does not recreate the service by itself after the process is killed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        player?.release()
        running = false
        stopService(Intent(this, PlaybackService::class.java))
        super.onDestroy()
    }

    companion object {
        private var running = false

        fun isRunning() = running

        /** Makes the channel the station and plays it. */
        fun play(context: Context, channel: RadioChannelData) {
            MyApplication.setRadioUrl(channel.getRadioUrl().toString())
            MyApplication.radioName = channel.getRadioName()
            MyApplication.radioImage = channel.getRadioImage()
            context.startService(Intent(context, RadioService::class.java))
        }
    }
}
