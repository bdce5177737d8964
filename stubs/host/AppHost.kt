// The host: Robolectric starts the app and prints each screen it reaches. mvn test skips it.
package host

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.melriria.dr.radio.p5.danmark.R
import java.time.Duration
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val device = System.getProperty("device") ?: UUID.randomUUID().toString()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        println("device id: $device")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        lateinit var screen: Activity
        repeat(300) {
            if (intent?.component?.packageName == app.packageName) {
                val type = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
                screen = Robolectric.buildActivity(type, intent).setup().get()
                println("screen: ${type.simpleName} ${screen.findViewById<TextView>(R.id.toolbar_title)?.text ?: ""}")
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            ShadowDialog.getLatestDialog()?.let { return println("dialog: ${it.findViewById<TextView>(android.R.id.message).text}") }
            val station = screen.findViewById<TextView>(R.id.station_name)?.text
            if (station != null && station != app.getString(R.string.app_name)) return println("home shows: $station")
            intent = shadowOf(screen).nextStartedActivity
        }
    }
}
