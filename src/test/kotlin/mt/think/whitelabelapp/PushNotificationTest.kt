/*
 * Robolectric tests that hand FCM notification bundles to the app's messaging service and follow
 * the notification it posts. receive sets the shadowed process list so the app counts as either
 * foreground or cached, clears earlier notifications and expects exactly one new one. open fires
 * that notification's content intent and waits for a new MainActivity instance that meets a
 * condition. In the foreground, the intent goes to MainActivity with navigation deep-link extras
 * naming the type. In the background, it goes to SplashActivity with type and id extras, and the
 * detail popups it leads to must appear only once.
 */
package mt.think.whitelabelapp

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.ui.main.screen_coupons.CouponsFragment
import mt.think.whitelabelapp.ui.main.screen_home.HomeFragment
import mt.think.whitelabelapp.ui.splash.SplashActivity
import mt.think.whitelabelapp.utils.WHITELABEL_NOTIFICATION_CHANNEL_ID_MAIN
import mt.think.whitelabelapp.utils.WhitelabelFirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    private val app = AppDriver()
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(NotificationManager::class.java)

    @Before
    fun logIn() {
        app.startServer()
        app.launch()
        app.logIn("maria@example.com", "Secret123!")
    }

    @After
    fun stop() = app.stop()

    /** Delivers an FCM notification message to the service as Firebase does, with the app in the foreground or not. */
    private fun receive(type: String, id: String, foreground: Boolean): Notification {
        // The importance of this single process entry is what makes the app look foreground or
        // cached to the service.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(RunningAppProcessInfo().apply {
            pid = Process.myPid()
            processName = context.packageName
            importance = if (foreground) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        // Cleared first so that single() below sees only this message's notification, failing on
        // none or several.
        notifications.cancelAll()
        // The nanoTime-based message id keeps each delivered message distinct.
        val message = bundleOf("google.message_id" to "m${System.nanoTime()}", "gcm.n.e" to "1",
            "gcm.n.title" to "News", "gcm.n.body" to "About $type", "type" to type, "id" to id)
        Robolectric.setupService(WhitelabelFirebaseMessagingService::class.java)
            .handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message))
        return shadowOf(notifications).allNotifications.single()
    }

    private fun open(notification: Notification, what: String, condition: () -> Boolean) {
        val before = app.current
        notification.contentIntent.send()
        // Requires a MainActivity other than the one shown before the tap, so the notification
        // must start a new activity.
        app.waitUntil(what = what) { app.current is MainActivity && app.current !== before && condition() }
    }

    /**
     * Id of the navigation destination the current fragment's controller is on; throws if no
     * fragment or destination exists.
     */
    private fun destination() = NavHostFragment.findNavController(app.currentFragment()!!).currentDestination!!.id

    /**
     * Looks for the view in every window after the first one, which is the activity's own.
     */
    private fun popup(id: Int) = app.windows().drop(1).firstOrNull { it.findViewById<View>(id) != null }

    private fun popupText(id: Int) = popup(id)!!.findViewById<TextView>(id).text.toString()

    /**
     * Leaves through the More tab and comes back to the given tab, then reports whether the popup
     * reappeared; the tests expect false, so the notification's details show only once.
     */
    private fun showsOnceMore(screen: Int, popupId: Int): Boolean {
        app.current.findViewById<View>(R.id.moreFragment).performClick()
        app.idle()
        app.current.findViewById<View>(screen).performClick()
        app.settle()
        return popup(popupId) != null
    }

    @Test
    fun messageInTheForegroundPostsANotificationOpeningTheTypesScreen() {
        for ((type, destination) in listOf("alerts" to R.id.alertsFragment, "rewards" to R.id.couponsFragment,
                "transactions" to R.id.homeFragment, "unknown" to R.id.homeFragment)) {
            val notification = receive(type, "x", true)
            assertEquals(WHITELABEL_NOTIFICATION_CHANNEL_ID_MAIN, notification.channelId)
            assertEquals("Main channel", notifications.getNotificationChannel(notification.channelId).name)
            assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("About $type", notification.extras.getString(Notification.EXTRA_TEXT))
            val intent = shadowOf(notification.contentIntent).savedIntents.single()
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // The type travels inside the deep-link extras bundle that the navigation library
            // reads, not as a plain extra.
            assertEquals(type, intent.getBundleExtra("android-support-nav:controller:deepLinkExtras")!!.getString("type"))
            open(notification, "the $type destination") { app.currentFragment() != null && destination() == destination }
        }
    }

    @Test
    fun transactionNotificationTappedInTheBackgroundShowsItsDetailsOnce() {
        val notification = receive("transactions", "tx-maria-2", false)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        assertEquals("transactions", intent.getStringExtra("type"))
        assertEquals("tx-maria-2", intent.getStringExtra("id"))
        open(notification, "the transaction's details") { popup(R.id.layout_transaction_title) != null }
        assertEquals(HomeFragment::class.java, app.currentFragment()!!.javaClass)
        assertEquals("Points added", popupText(R.id.layout_transaction_title))
        assertEquals("100 pts", popupText(R.id.layout_transaction_points))

        val details = popup(R.id.layout_transaction_title)!!
        // Back is sent as a down and up pair on the popup's own window to dismiss it.
        details.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        details.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        app.idle()
        assertEquals(null, popup(R.id.layout_transaction_title))
        assertEquals(false, showsOnceMore(R.id.homeFragment, R.id.layout_transaction_title))
    }

    @Test
    fun couponNotificationTappedInTheBackgroundShowsItsDetailsOnce() {
        // The rewards message first lands on Home; the coupon popup appears only after switching
        // to the Coupons tab.
        open(receive("rewards", "coupon-coffee", false), "Home") { app.currentFragment() is HomeFragment }
        app.current.findViewById<View>(R.id.couponsFragment).performClick()
        app.waitUntil(what = "the coupon's details") { app.currentFragment() is CouponsFragment && popup(R.id.layout_coupon_layout_title) != null }
        assertEquals("Free coffee", popupText(R.id.layout_coupon_layout_title))

        popup(R.id.layout_coupon_close_btn)!!.findViewById<View>(R.id.layout_coupon_close_btn).performClick()
        app.idle()
        assertEquals(false, showsOnceMore(R.id.couponsFragment, R.id.layout_coupon_layout_title))
    }
}
