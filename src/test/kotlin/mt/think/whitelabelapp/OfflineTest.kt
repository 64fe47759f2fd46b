/*
 * Robolectric tests that log the seeded customer in against the stub server, take the network away
 * by clearing the shadowed active network and broadcasting a connectivity change, and check the
 * offline card screen. They then restore the network and check that the same MainActivity instance
 * comes back with the fragment that was open before. logIn captures the real active NetworkInfo
 * after home has loaded, so connection(true) has something to put back. The two tests differ only
 * in whether the card popup was opened first: without it the tier rows are hidden, and after it
 * they show the tier that the popup displayed.
 */
package mt.think.whitelabelapp

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.ui.main.screen_coupons.CouponsFragment
import mt.think.whitelabelapp.ui.main.screen_home.HomeFragment
import mt.think.whitelabelapp.ui.offline.OfflineActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver

@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    private val app = AppDriver()
    /**
     * Set in logIn before any test toggles the connection; connection(true) restores this exact
     * object, so a null here would leave the device offline.
     */
    private var network: NetworkInfo? = null

    @Before
    fun logIn() {
        val server = app.startServer()
        // Gives the stored customer a profile image URL on the stub server before launch, so the
        // offline screen has a photo to load; goOffline waits for that load.
        server.store.find("customers", "cust-maria")!!.addProperty("profileImageUrl", "${server.url}api/Photo/alert-spa")
        app.launch()
        app.logIn("maria@example.com", "Secret123!")
        app.waitUntil(what = "Home's data") { text(R.id.fragment_home_points) == "200 pts" }
        // Read while the shadow still reports the connected network, after home's points have
        // arrived.
        network = app.current.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
    }

    @After
    fun stop() = app.stop()

    private fun text(id: Int) = app.current.findViewById<TextView>(id).text.toString()

    private fun visibility(id: Int) = app.current.findViewById<View>(id).visibility

    /**
     * True once the image view holds a Picasso drawable, which the tests take as the image request
     * having finished; a view with no drawable gives false.
     */
    private fun loaded(id: Int) = app.current.findViewById<ImageView>(id).drawable?.javaClass?.simpleName == "PicassoDrawable"

    private fun connection(connected: Boolean) {
        // A null active network makes the device look offline. The broadcast reaches the app's
        // connectivity receivers, and idle lets them run before the caller inspects the screen.
        shadowOf(app.current.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (connected) network else null)
        app.current.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        app.idle()
    }

    private fun goOffline() {
        connection(false)
        app.waitUntil(what = "the offline screen") {
            // Waiting for both images keeps the name assertion and later checks from racing the
            // image loads.
            app.current is OfflineActivity && loaded(R.id.activity_offline_profile_img) && loaded(R.id.activity_offline_holder)
        }
        assertEquals("Maria Borg", text(R.id.activity_offline_name))
    }

    @Test
    fun lostConnectionShowsTheSavedCardWithoutTierAndReturnsHome() {
        // Kept so the test can prove that coming back online returns to this same activity
        // instance rather than starting a new one.
        val main = app.current
        goOffline()
        assertEquals(View.GONE, visibility(R.id.activity_offline_tier_title))
        assertEquals(View.GONE, visibility(R.id.activity_offline_tier))

        connection(true)
        app.waitUntil(what = "MainActivity") { app.current is MainActivity }
        assertSame(main, app.current)
        assertEquals(HomeFragment::class.java, app.currentFragment()!!.javaClass)
    }

    @Test
    fun tierSavedByTheCardShowsOfflineAndTheUserReturnsToCoupons() {
        val main = app.current
        main.findViewById<View>(R.id.bottom_menu_card).performClick()
        // Skips the first window, which is the activity's own, and waits for a popup whose tier
        // reads Gold, so the tier is fetched before the popup is closed.
        app.waitUntil(what = "the tier") { app.windows().drop(1).any { it.findViewById<TextView>(R.id.layout_barcode_tier)?.text.toString() == "Gold" } }
        app.windows().last().findViewById<View>(R.id.layout_barcode_close_btn).performClick()
        // Switching tab lets the test check that the return path lands on Coupons rather than on
        // Home.
        main.findViewById<View>(R.id.couponsFragment).performClick()
        app.waitUntil(what = "Coupons") { app.currentFragment() is CouponsFragment }

        goOffline()
        assertEquals(View.VISIBLE, visibility(R.id.activity_offline_tier_title))
        assertEquals("Gold", text(R.id.activity_offline_tier))

        connection(true)
        app.waitUntil(what = "MainActivity") { app.current is MainActivity }
        assertSame(main, app.current)
        assertEquals(CouponsFragment::class.java, app.currentFragment()!!.javaClass)
    }
}
