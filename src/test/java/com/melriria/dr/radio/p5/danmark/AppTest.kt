/*
 * Robolectric tests that drive the app's screens end to end against a MockWebServer backend.
 * backend starts a server that answers device checks with a chosen body and all other requests
 * with a two-channel list, and points AppConfig.baseUrl at it, so it must run before a screen
 * calls the API. waitFor and settle advance the paused main looper step by step so network
 * callbacks and drawer slides can finish.
 */
package com.melriria.dr.radio.p5.danmark

import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.*
import androidx.core.view.GravityCompat.START
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.ListFragment
import ads.AdManager
import api.ApiClient
import com.google.android.material.navigation.NavigationView
import com.melriria.dr.radio.p5.danmark.activities.*
import com.melriria.dr.radio.p5.danmark.services.RadioService
import config.AppConfig
import events.TabChangeEvent
import fragments.*
import java.time.Duration
import okhttp3.mockwebserver.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import playback.PlaybackService

/**
 * The first channel's stream URL in the served list; tests compare MyApplication's URL against it.
 */
private const val P5 = "http://radio.test/p5"

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val allowed = """{"status":true}"""
    private val app = RuntimeEnvironment.getApplication()
    private val radio = RadioService::class.java.name
    /**
     * Lazy, so tests that never touch main, such as the splash ones, build no MainActivity and
     * start their own backend.
     */
    private val main by lazy { backend(allowed); Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { main.get() }
    private val drawer by lazy { activity.findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val menu by lazy { activity.findViewById<NavigationView>(R.id.navigation_view).menu }

    private fun backend(device: String) = MockWebServer().apply {
        val channels = """{"data":[{"radioUrl":"$P5","radioName":"P5 Danmark"},{"radioUrl":"x","radioName":"P4"}]}"""
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(if (request.path!!.startsWith("/apidev.php")) device else channels)
        }
        start()
        AppConfig.baseUrl = url("/").toString()
    }

    /**
     * Polls for up to 5000 ms of wall-clock time. Each pass idles the looper by step, checks the
     * condition, and sleeps 10 ms so background threads can deliver responses. With the default
     * zero step only tasks already due run; a larger step moves the looper's clock forward.
     */
    private fun waitFor(step: Duration = Duration.ZERO, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            looper.idleFor(step)
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    private fun splash(extra: Int) = Robolectric.buildActivity(
        ActivitySplash::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("i", extra)
    ).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so each started activity is seen only
     * once.
     */
    private fun opensMain(splash: ActivitySplash) =
        shadowOf(splash).nextStartedActivity?.component?.className == MainActivity::class.java.name

    private fun dialog(message: String) =
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == message }

    // Runs the drawer's slide as a device's frames would.
    private fun settle() = repeat(50) {
        looper.idleFor(Duration.ofMillis(20))
        drawer.computeScroll()
    }

    private fun select(id: Int) {
        menu.performIdentifierAction(id, 0)
        settle()
    }

    private fun view(id: Int) = activity.findViewById<TextView>(id)

    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.frame_container)

    private fun names(list: ListFragment) = List(list.listAdapter!!.count) { list.listAdapter!!.getItem(it) }

    /**
     * Builds the row view first, because performItemClick takes the clicked view along with its
     * position.
     */
    private fun tap(list: ListFragment, position: Int) =
        list.listView.performItemClick(list.listAdapter!!.getView(position, null, list.listView), position, 0)

    /**
     * Takes the next service start recorded on the application.
     */
    private fun started() = shadowOf(app).nextStartedService?.component?.className

    private fun loadChannels() {
        // Enqueues the app's own channel callback and waits until the home screen shows the first
        // channel's name.
        ApiClient.getService().getChannels()!!.enqueue(ChannelListCallback())
        waitFor { view(R.id.station_name).text == "P5 Danmark" }
    }

    @Test
    fun splashAllowedOpensMainAtOnceWithExtraElseAfterCountdownOrAd() {
        backend(allowed)
        val direct = splash(1)
        val start = SystemClock.uptimeMillis()
        waitFor { opensMain(direct) }
        // uptimeMillis moves only when the looper is idled by a step, so an unchanged value shows
        // main opened with no delay.
        assertEquals(start, SystemClock.uptimeMillis())
        val counted = splash(0)
        // Steps of 100 ms let the countdown run; the next assertion needs at least 5000 ms to have
        // passed.
        waitFor(Duration.ofMillis(100)) { opensMain(counted) }
        assertTrue(SystemClock.uptimeMillis() - start >= 5000)
        // No interstitial is loaded here, so showAd calls the callback at once, and that should
        // open main.
        AdManager.getInstance()!!.showAd(ActivitySplash.ProceedCallback(direct))
        waitFor { opensMain(direct) }
        val left = Robolectric.buildActivity(ActivitySplash::class.java).setup()
        // Waits until the splash has scheduled a delayed task, then leaves with back and destroys
        // it; idling 6 s afterwards checks that the task no longer opens main.
        waitFor { looper.nextScheduledTaskTime > Duration.ZERO }
        left.get().onBackPressedDispatcher.onBackPressed()
        left.destroy()
        looper.idleFor(Duration.ofSeconds(6))
        assertFalse(opensMain(left.get()))
    }

    @Test
    fun splashRefusalShowsBackendMessageAndOkEndsFailureShowsCheckMessage() {
        backend("""{"status":false,"message":"Device blocked"}""")
        val splash = splash(1)
        dialog("Device blocked")
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        waitFor { splash.isFinishing }
        // A server shut down right after starting makes the next device check fail.
        backend(allowed).shutdown()
        splash(1)
        dialog(app.getString(R.string.splash_checkdev_not))
    }

    @Test
    fun drawerSwitchesScreenAndTitleButNotToEmptyFavourites() {
        select(R.id.drawer_top_hits)
        assertTrue(shown() is TopHitsFragment && menu.getItem(1).isChecked && !menu.getItem(0).isChecked)
        assertEquals("Top hits", view(R.id.toolbar_title).text)
        drawer.openDrawer(START, false)
        select(R.id.drawer_favourites_list)
        // Opening favourites with none saved only shows a toast and leaves both the previous
        // screen and the open drawer as they were.
        assertEquals(app.getString(R.string.favorite_emptylist), ShadowToast.getTextOfLatestToast())
        assertTrue(shown() is TopHitsFragment && drawer.isDrawerOpen(START))
        select(R.id.drawer_privacy)
        assertEquals(Activity_Privacy::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backClosesDrawerElseShowsExitDialogWithBanner() {
        activity.findViewById<ImageView>(R.id.menu_button).performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(START))
        // The first back closes the open drawer and shows no dialog; only the second back shows
        // the exit dialog with the banner attached.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(START))
        assertNull(ShadowDialog.getLatestDialog())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing && MainActivity.getAdViewInstance()!!.parent != null)
    }

    @Test
    fun startAsksNotificationsLoadsAdsAfterConsentAndChecksUpdate() {
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Empty arrays mean no permission was granted, and the channel must still be created.
        activity.onRequestPermissionsResult(101, arrayOf(), intArrayOf())
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("now_playing"))
        // The ad load and the update check finish asynchronously, so the test waits for their log
        // lines.
        waitFor { ShadowLog.getLogsForTag("AdManager").any { it.msg == "Interstitial loaded" } }
        waitFor { ShadowLog.getLogsForTag("InAppUpdate").isNotEmpty() }
    }

    @Test
    fun tabChangeEventSelectsItemAndRecreationKeepsIt() {
        assertFalse(menu.getItem(2).isChecked)
        EventBus.getDefault().post(TabChangeEvent(R.id.drawer_sleep_timer))
        waitFor { shown() is SleepTimerFragment }
        assertEquals("Sleep timer", view(R.id.toolbar_title).text)
        main.recreate()
        val recreated = main.get().findViewById<NavigationView>(R.id.navigation_view).menu
        assertTrue(recreated.getItem(2).isChecked && !recreated.getItem(0).isChecked)
        main.get().onBackPressedDispatcher.onBackPressed()
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun isInRangeIncludesBothEnds() {
        assertTrue(MainActivity.isInRange(1, 1, 5) && MainActivity.isInRange(5, 1, 5))
        assertFalse(MainActivity.isInRange(6, 1, 5) || MainActivity.isInRange(3, 5, 1))
    }

    @Test
    fun rateWithoutPlayStoreStaysInAppAndStorePagesOpen() {
        repeat(2) {
            select(R.id.drawer_rate)
            // The log count must grow past the loop index, so each rate attempt adds one more line
            // under that tag.
            waitFor { ShadowLog.getLogsForTag("Error: ").size > it }
        }
        assertNull(shadowOf(activity).nextStartedActivity.data)
        select(R.id.drawer_more)
        assertEquals("market://search?q=pub:Melriria", shadowOf(activity).nextStartedActivity.dataString)
        RadioActivity.openStorePage(activity, "a.b")
        assertEquals("market://details?id=a.b", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun privacyShowsPolicyAndBackFinishes() {
        val privacy = Robolectric.buildActivity(Activity_Privacy::class.java).setup().get()
        assertTrue(privacy.findViewById<TextView>(R.id.textview_privacy_policy).text.startsWith("Privacy policy"))
        privacy.findViewById<ImageView>(R.id.back).performClick()
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun channelsShowOnHomeWherePlayStartsStreamAndStopStopsIt() {
        loadChannels()
        // Gives every data source 60 s of media with no preparation delay, so the shadow player
        // can prepare.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        view(R.id.play_stop).performClick()
        // The click only records the service start, so the test builds RadioService from that
        // intent and runs its start command.
        val service = Robolectric.buildService(RadioService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Preparation finishes asynchronously, and after it the service must start
        // PlaybackService.
        waitFor { started() == PlaybackService::class.java.name }
        view(R.id.play_stop).performClick()
        assertEquals(radio, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // The second click read running as true, so it stopped the service and set the label to
        // Play.
        assertEquals("Play", view(R.id.play_stop).text)
    }

    @Test
    fun favouriteAddedOnceAndPlayedFromList() {
        loadChannels()
        // Two taps save one favourite, since duplicates are matched by stream URL.
        repeat(2) { view(R.id.add_favourite).performClick() }
        // Changing the URL shows that the later tap in the list, not the earlier state, sets the
        // station.
        MyApplication.setRadioUrl("x")
        select(R.id.drawer_favourites_list)
        val list = shown() as FavouritesFragment
        assertEquals(listOf("P5 Danmark"), names(list))
        tap(list, 0)
        assertEquals(radio, started())
        assertEquals(P5, MyApplication.getRadioUrl())
    }

    @Test
    fun topHitsListsChannelsAndPlaysTapped() {
        select(R.id.drawer_top_hits)
        val list = shown() as TopHitsFragment
        waitFor { list.listAdapter != null }
        assertEquals(listOf("P5 Danmark", "P4"), names(list))
        tap(list, 1)
        assertEquals(radio, started())
        assertEquals("P4", MyApplication.radioName)
    }

    @Test
    fun sleepTimerRefusesEmptyAndStopsPlaybackAtZero() {
        select(R.id.drawer_sleep_timer)
        view(R.id.start_timer).performClick()
        assertEquals(app.getString(R.string.sleep_invalid), ShadowToast.getTextOfLatestToast())
        view(R.id.minutes).text = "1"
        view(R.id.start_timer).performClick()
        // Each step moves time by 20 s, so after the first one 40 s remain on the one-minute
        // timer.
        waitFor(Duration.ofSeconds(20)) { view(R.id.remaining).text == "0:40" }
        waitFor(Duration.ofSeconds(20)) { view(R.id.remaining).text == "0:00" }
        // At zero, the timer's onFinish sends the stop request for RadioService.
        assertEquals(radio, shadowOf(app).nextStoppedService.component!!.className)
    }
}
