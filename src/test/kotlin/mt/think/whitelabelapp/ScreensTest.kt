/*
 * Walks the app from the splash through login to every navigation destination of the login and
 * main activities, then cuts the network to reach the offline screen. openEachDestination starts
 * at the graph's start destination and visits each destination in turn. For each one it checks the
 * fragment shown, then pops back. It returns destination id names, which the test compares with
 * the expected sets.
 */
package mt.think.whitelabelapp

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.ui.offline.OfflineActivity
import mt.think.whitelabelapp.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val app = AppDriver()

    /**
     * stop() stops the driver's server and restores the default uncaught-exception handler that
     * launch() replaced.
     */
    @After
    fun stop() = app.stop()

    /** Opens each destination of the current activity's graph through its nav controller and returns their ids. */
    private fun openEachDestination(): Set<String> {
        val activity = app.current
        val nav = NavHostFragment.findNavController(app.currentFragment()!!)
        return nav.graph.map { destination ->
            val name = (destination as FragmentNavigator.Destination).className
            // The start destination is already showing when the walk begins, so navigating to it
            // is skipped. A destination that is not a FragmentNavigator.Destination fails the cast
            // above.
            if (destination.id != nav.currentDestination!!.id) nav.navigate(destination.id)
            app.waitUntil(what = name) { app.currentFragment()?.let { it.javaClass.name == name && it.isResumed } == true }
            app.settle(500)
            val fragment = app.currentFragment()!!
            assertEquals(app.describe(), name, fragment.javaClass.name)
            // Checking activity identity catches a destination that opens another activity instead
            // of a fragment.
            assertTrue(name, app.current === activity && fragment.requireView().isShown)
            // Popping back after each destination other than the start one returns to the start
            // destination, so the next navigate begins from the same place. toSet makes the
            // comparison ignore graph order.
            if (destination.id != nav.graph.startDestination) nav.popBackStack()
            activity.resources.getResourceEntryName(destination.id)
        }.toSet()
    }

    @Test
    fun everyActivityAndDestinationOpens() {
        app.startServer()
        assertTrue(app.launch() is SplashActivity)
        app.waitUntil(what = "LoginActivity") { app.current is LoginActivity && app.currentFragment() != null }
        assertEquals(setOf("loginFragment", "registrationFragment", "forgotPassFragment"), openEachDestination())

        app.logIn("maria@example.com", "Secret123!")
        assertEquals(setOf("homeFragment", "couponsFragment", "locationsFragment", "locationSingleFranchiseFragment", "moreFragment",
            "profileFragment", "resetPassFragment", "statementFragment", "alertsFragment", "aboutUsFragment", "termFragment"),
            openEachDestination())

        // Having no active network and sending the connectivity broadcast together stand for
        // losing the connection. The test expects the app to answer by opening OfflineActivity.
        shadowOf(app.current.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.current.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        app.waitUntil(what = "OfflineActivity") { app.current is OfflineActivity }
        app.settle(500)
        assertEquals("Maria Borg", app.current.findViewById<TextView>(R.id.activity_offline_name).text.toString())
    }
}
