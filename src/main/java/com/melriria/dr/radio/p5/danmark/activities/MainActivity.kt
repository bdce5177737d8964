/*
 * Hosts the app's main screen: a navigation drawer that swaps four content fragments into one
 * container, plus drawer actions for rating, other apps and privacy. On creation it inflates the
 * view binding, gathers ad consent and starts the ad SDK once consent allows. It then either
 * restores the checked drawer item from saved state or, on a fresh start, asks for notification
 * permission. Drawer taps and EventBus tab events both go through selectDrawerItem, which keeps
 * the checked item, toolbar title and shown fragment in step and records the index in
 * RadioActivity for saving. Back press closes the drawer or opens an exit dialog carrying a banner
 * ad whose view is kept in the companion.
 */
package com.melriria.dr.radio.p5.danmark.activities

import androidx.activity.OnBackPressedCallback

import org.greenrobot.eventbus.Subscribe

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.DisplayMetrics
import android.view.Display
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import ads.AdManager
import ads.GoogleMobileAdsConsentManager

import com.melriria.dr.radio.p5.danmark.R
import com.melriria.dr.radio.p5.danmark.services.RadioService
import com.melriria.dr.radio.p5.danmark.utilities.FavouriteManager
import com.melriria.dr.radio.p5.danmark.utilities.InAppUpdate
import com.melriria.dr.radio.p5.danmark.utilities.Log
import com.melriria.dr.radio.p5.danmark.utilities.Tools
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.FormError
import com.google.android.material.navigation.NavigationView

import config.AppConfig

import databinding.ActivityMainBinding

import events.TabChangeEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import fragments.FavouritesFragment
import fragments.HomeFragment
import fragments.SleepTimerFragment
import fragments.TopHitsFragment

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

import playback.PlaybackService

import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to this in onCreate before initViews, which passes it to InAppUpdate; being lateinit,
     * any read before that throws.
     */
    private lateinit var activity : Activity
    private lateinit var inAppUpdate : InAppUpdate
    private lateinit var googleMobileAdsConsentManager : GoogleMobileAdsConsentManager
    private var binding: ActivityMainBinding? = null
    /**
     * Consent can allow ads both right after gatherConsent and again in its callback, so getAndSet
     * lets only the first initAds call proceed.
     */
    private val adsStarted = AtomicBoolean(false)
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null
    /**
     * Counts successful review-flow requests; rateApp compares it with 1 and onDestroy resets it
     * to 0.
     */
    private var reviewAttempts = 0
    private val TAG = "MainActivity"
    /**
     * Registered in onCreate with this activity as owner, so it only handles back presses while
     * the activity is started and is removed when it is destroyed.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                showExitDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        // The binding must be assigned before initViews and setupListeners, which both dereference
        // it with !!.
        setContentView(binding!!.root)
        activity = this
        initViews()
        setupListeners()

        // A non-null bundle means the activity is being recreated; setDrawerSelection only changes
        // the checked items and the stored index, while initViews has already shown the home
        // fragment.
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which selects the home item.
            val tabIndex = savedInstanceState.getInt("selected_index")
            // An index outside 0..3 leaves every item unchecked.
            setDrawerSelection(tabIndex)
        } else {
            requestNotificationPermission()
        }
        onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    private fun initAds() {
        // Only init once (avoid double init if callback fires twice)
        if (adsStarted.getAndSet(true)) return

        // The scope is not tied to the activity's lifecycle, so the launched initialization is not
        // cancelled if the activity is destroyed.
        val params = CoroutineScope(Dispatchers.IO)

        try {
            params.launch {
                // The test-device configuration is set before initialize so that it applies to
                // every later ad request.
                if (AppConfig.useTestDevices()) {

                    val testDeviceIds = listOf(
                        MyApplication.getTestDeviceId())

                    val requestConfiguration = RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build()

                    MobileAds.setRequestConfiguration(requestConfiguration)

                    MobileAds.initialize(this@MainActivity) { _ -> }
                }
                else {
                    MobileAds.initialize(this@MainActivity) { _ -> }
                }
            }

            // Runs right after launch returns, without waiting for the initialization on the IO
            // thread; the surrounding try only catches exceptions thrown synchronously here, not
            // inside the coroutine.
            AdManager
                .getInstance()
                ?.loadAds(this)

        } catch (e: Exception) {
            Log.logException(e)
        }
    }

    /**
     * Callback from gatherConsent; a form error is only logged, and ads still start whenever the
     * consent manager reports that requests are allowed.
     */
    private fun onConsentInfoUpdated(formError: FormError?) {
        if (formError != null) {
            Log.e(
                TAG,
                String.format(
                    "%s: %s",
                    formError.errorCode, formError.message
                )
            )
        }
        if (googleMobileAdsConsentManager.canRequestAds()) {
            initAds()
        }

    }

    private fun initConsent(){

        // The field is assigned before gatherConsent because onConsentInfoUpdated reads it when
        // the callback fires.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)
        googleMobileAdsConsentManager.gatherConsent(this) {
            formError->this.onConsentInfoUpdated(formError)
        }
        // Lets ads start at once when consent from an earlier session already allows it; the guard
        // in initAds stops the later callback from starting them again.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            initAds()
        }

    }

    private fun initViews() {
        val binding = binding!!
        inAppUpdate = InAppUpdate(this.activity)
        initConsent()
        binding.toolbarTitle.text = MyApplication.getHomeTitle()
        binding.navigationView.setNavigationItemSelectedListener(this)
        // Matches the home fragment shown below; the index in RadioActivity is not updated here.
        binding.navigationView.menu.getItem(0).isChecked = true
        replaceFragment(HomeFragment(), false)
    }

    private fun setupListeners() {
        val binding = binding!!
        binding.menuButton.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
    }

    private fun requestNotificationPermission() {
        try {
            // POST_NOTIFICATIONS is only a runtime permission from API 33, so older devices, an
            // already granted permission and any exception all report the permission as handled
            // straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The answer arrives in onRequestPermissionsResult under request code 101.
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        101
                    )
                } else {
                    MyApplication.getInstance()?.onNotificationPermissionHandled(this.activity)
                }
            } else {
                MyApplication.getInstance()?.onNotificationPermissionHandled(this.activity)
            }
        } catch (e: Exception) {
            Log.logException(e)
            MyApplication.getInstance()?.onNotificationPermissionHandled(this.activity)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission counts as handled whether it was granted or denied; grantResults is not
        // read.
        if (requestCode == 101) {
            MyApplication.getInstance()?.onNotificationPermissionHandled(this.activity)
        }
    }

    /**
     * Every caller passes false, so switching sections adds no back-stack entry and back presses
     * reach backPressCallback instead of popping fragments.
     */
    private fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        selectDrawerItem(menuItem.itemId)
        // Returning false keeps NavigationView from marking the tapped item itself; checking is
        // done only through setDrawerSelection.
        return false
    }

    /**
     * Expects the menu to have at least four items, since getItem throws otherwise; the index also
     * goes to RadioActivity so onSaveInstanceState can save it.
     */
    private fun setDrawerSelection(index: Int) {
        getBinding().navigationView.menu.getItem(0).isChecked = index == 0
        getBinding().navigationView.menu.getItem(1).isChecked = index == 1
        getBinding().navigationView.menu.getItem(2).isChecked = index == 2
        getBinding().navigationView.menu.getItem(3).isChecked = index == 3
        RadioActivity.setSelectedIndex(index)
    }

    /**
     * Returns true only for the rate, more-apps and privacy actions; section switches, an empty
     * favourites list and unknown ids return false.
     */
    private fun selectDrawerItem(id: Int): Boolean {
        val binding = getBinding()
        when (id) {
            R.id.drawer_home -> {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                setDrawerSelection(0)
                binding.toolbarTitle.text = MyApplication.getHomeTitle()
                replaceFragment(HomeFragment(), false)
            }

            R.id.drawer_top_hits -> {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                setDrawerSelection(1)
                binding.toolbarTitle.text = activity.resources.getString(R.string.top_hits)
                replaceFragment(TopHitsFragment(), false)
            }

            R.id.drawer_sleep_timer -> {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                setDrawerSelection(2)
                binding.toolbarTitle.text = activity.resources.getString(R.string.sleep_time)
                replaceFragment(SleepTimerFragment(), false)
            }

            R.id.drawer_favourites_list -> {
                // With no favourites, only a toast is shown: the drawer stays open and the checked
                // item, title and fragment are unchanged.
                val manager = FavouriteManager(this)
                val radioList = manager.getFavourites()
                if (radioList.isEmpty()) {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.favorite_emptylist),
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                } else {
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                    setDrawerSelection(3)
                    binding.toolbarTitle.text = activity.resources.getString(R.string.list_favourites)
                    replaceFragment(FavouritesFragment(), false)
                }
            }

            R.id.drawer_rate -> {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                rateApp()
                return true
            }

            R.id.drawer_more -> {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                RadioActivity.openMoreApps(activity)
                return true
            }

            R.id.drawer_privacy -> {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                startActivity(Intent(activity,Activity_Privacy::class.java))
                return true
            }

        }
        return false
    }

    /**
     * binding is assigned in onCreate and never reset in this class, so calls after onCreate get
     * the inflated binding.
     */
    private fun getBinding(): ActivityMainBinding {
        return binding!!
    }

    // The in-app review flow is tried at most twice, after that the store page is opened
    private fun rateApp() {
        // With attempts at 0 a successful flow makes it 1, a second success makes it 2, and the
        // next tap opens the store page; failed requests do not count, so they are retried.
        if (reviewAttempts <= 1) {
            reviewManager = ReviewManagerFactory.create(this)
            val request = reviewManager!!.requestReviewFlow()
            request.addOnCompleteListener { task -> onReviewFlowFinished(request, task) }
        } else {
            RadioActivity.openStorePage(
                this, packageName
            )
        }
    }

    /**
     * Both arguments are the same request task, passed from the listener in rateApp.
     */
    private fun onReviewFlowFinished(infoTask: Task<*>, task: Task<*>) {
        if (task.isSuccessful) {
            reviewAttempts++
            this.reviewInfo = task.result as ReviewInfo
            // The Play review API does not report whether a dialog was shown, so an attempt counts
            // even if nothing appears.
            reviewManager!!.launchReviewFlow(this, this.reviewInfo!!).addOnCompleteListener { }
        } else {
            reviewManager = null
            Log.d(
                "Error: ",
                infoTask.exception.toString()
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code is forwarded unfiltered to InAppUpdate.
        this.inAppUpdate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        this.inAppUpdate.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the index last recorded by setDrawerSelection, which onCreate reads back on
        // recreation.
        outState.putInt("selected_index", RadioActivity.getSelectedIndex())
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so tab events posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // Triggered by EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabChangeEvent(event: TabChangeEvent) {
        // The event's id is handled like a drawer menu id; MAIN thread mode keeps the view changes
        // on the UI thread.
        this.selectDrawerItem(event.getTabId())
    }

    override fun onDestroy() {

        this.inAppUpdate.onDestroy()
        reviewAttempts = 0
        // In this branch both services are stopped, then the process is ended, so super.onDestroy
        // is not reached.
        if (AppConfig.killOnExit()) {
            // Stops playback and ends the whole process instead of a normal destroy
            stopService(Intent(this, RadioService::class.java))
            stopService(Intent(this, PlaybackService::class.java))
            Process.killProcess(Process.myPid())
            exitProcess(0)
        } else {
            super.onDestroy()
        }
    }

    private fun showExitDialog() {
        try {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setIcon(R.mipmap.ic_launcher)
            alertDialog.setTitle(R.string.app_name)
            alertDialog.setMessage(resources.getString(R.string.message))
            // Stored in the companion, so each opening of the dialog replaces the reference, and
            // getAdViewInstance returns the latest banner even after this activity is gone.
            adView = AdView(this)

            adView!!.setAdUnitId(Tools.getBannerAdUnitId(this))
            adView!!.setAdSize(AdSize.BANNER)
            // After the ad closes it reloads at once; after a load failure it retries 5000 ms
            // later, and each further failure schedules another retry.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    // reloadBannerAd loads into whatever adView the companion holds at that
                    // moment, which may be a banner from a later dialog.
                    reloadBannerAd()
                    super.onAdClosed()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("Banner ad failed to load: %s", loadAdError.message)
                    Tools.runDelayed(5000) {
                        reloadBannerAd()
                        Log.d(
                            "DelayedTask",
                            "Task executed after 2 seconds"
                        )
                    }
                    super.onAdFailedToLoad(loadAdError)
                }

                override fun onAdLoaded() {
                    Log.d("Banner ad load: %s", "Succesfull")
                    super.onAdLoaded()
                }
            })

            adView?.loadAd(Tools.buildAdRequest())

            val dialogLayout = LinearLayout(this)
            dialogLayout.orientation = LinearLayout.VERTICAL
            // The banner sits in a vertical LinearLayout that becomes the dialog's custom view.
            dialogLayout.addView(adView)
            alertDialog.setView(dialogLayout)

            // Quit ends the process whatever killOnExit returns.
            alertDialog.setPositiveButton(resources.getString(R.string.quit)) { dialog, _ ->
                finish()
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }

            // Minimize sends the user to the launcher and leaves this activity running in the
            // background.
            alertDialog.setNegativeButton(resources.getString(R.string.minimize)) { dialog, _ ->
                goToHomeScreen()
            }

            // Cancel only logs; the dialog closes because any button dismisses it.
            alertDialog.setNeutralButton(resources.getString(R.string.cancel)) { dialog, _ ->
                Log.d("Main", "press cancel")
            }
            val alertDialogCreated = alertDialog.create()

            alertDialogCreated.show()
        } catch (e: Exception) {
            Log.logException(e)
        }
    }

    private fun reloadBannerAd() {
        // adView is assigned before its listener is attached and the companion never clears it, so
        // it is set whenever the listener calls this.
        adView!!.loadAd(Tools.buildAdRequest())
    }

    private fun goToHomeScreen() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        // NEW_TASK is needed to start the launcher's home activity outside this app's task.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(startMain)
    }

    companion object {
        var adView: AdView? = null

        fun getAdViewInstance(): AdView? {
            return adView
        }

        /**
         * Builds a context for the default display, so the metrics describe that display rather
         * than the one the given context is bound to.
         */
        fun getDisplayMetrics(context: Context): DisplayMetrics {
            var defaultDisplay = (context.getSystemService(DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
            var displayContext: Context?
            displayContext = context.createDisplayContext(defaultDisplay)
            return displayContext.resources.displayMetrics
        }

        fun isInRange(value: Int, min: Int, max: Int): Boolean {
            // Both ends are inclusive: isInRange(3, 0, 3) is true, and any value gives false when
            // min is greater than max.
            return value in min..max
        }
    }
}
