/*
 * Walks the More tab through AppDriver. Each row opens its screen, and Back returns to More. The
 * alerts and about-us text come from the stub server's store, and the terms page loads from a
 * server URL. Logout and a held account both end on the login screen. Setup only starts the server
 * and launches the app, so each test logs in itself; the revoked-session test logs in once for
 * every screen it tries.
 */
package mt.think.whitelabelapp

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import mt.think.loyalebasicapp.repository.local_storage.LocalStorage
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.screen_more.MoreFragment
import mt.think.whitelabelapp.ui.main.screen_more_about_us.AboutUsFragment
import mt.think.whitelabelapp.ui.main.screen_more_alerts.AlertsFragment
import mt.think.whitelabelapp.ui.main.screen_more_profile.ProfileFragment
import mt.think.whitelabelapp.ui.main.screen_more_statement.StatementFragment
import mt.think.whitelabelapp.ui.main.screen_more_terms.TermFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AppDriver
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {

    private val app = AppDriver()

    @Before
    fun start() {
        app.startServer()
        app.launch()
    }

    @After
    fun stop() = app.stop()

    private fun openMore() {
        app.current.findViewById<View>(R.id.moreFragment).performClick()
        app.waitUntil(what = "More") { app.currentFragment() is MoreFragment }
        // Gives the app extra time to settle after More appears, before any row is clicked.
        app.settle(500)
    }

    private fun openRow(row: Int, screen: Class<out Fragment>) {
        app.current.findViewById<View>(row).performClick()
        app.waitUntil(what = screen.simpleName) { screen.isInstance(app.currentFragment()) }
    }

    private fun back() {
        // Back goes through the activity, and each screen opened from More must return to it.
        app.current.onBackPressed()
        app.waitUntil(what = "More") { app.currentFragment() is MoreFragment }
    }

    private fun text(id: Int) = app.current.findViewById<TextView>(id).text.toString()

    @Test
    fun moreRowsOpenProfileStatementAlertsAboutUsAndTerms() {
        app.logIn("maria@example.com", "Secret123!")
        openMore()
        openRow(R.id.screen_more_profile, ProfileFragment::class.java)
        back()
        openRow(R.id.screen_more_statement, StatementFragment::class.java)
        back()

        openRow(R.id.screen_more_alerts, AlertsFragment::class.java)
        val alerts = app.current.findViewById<RecyclerView>(R.id.fragment_alerts_recycler)
        app.waitUntil(what = "the alerts") { alerts.findViewHolderForAdapterPosition(1) != null }
        assertEquals(2, alerts.adapter!!.itemCount)
        assertEquals("Spa weekend", alerts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.alert_item_title).text)
        assertEquals("Summer menu", alerts.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.alert_item_title).text)
        back()

        openRow(R.id.screen_more_about_us, AboutUsFragment::class.java)
        // The expected text is read from the store's AboutUs value, so the check follows whatever
        // the seeded data holds.
        val aboutUs = app.server.store.objects("schemeAdditionalFields").first { it.str("key") == "AboutUs" }.str("value")
        app.waitUntil(what = "the about-us text") { text(R.id.fragment_about_us_text) == aboutUs }
        assertEquals("Version 1.0", text(R.id.screen_about_us_version_number).trim())
        app.current.findViewById<View>(R.id.screen_about_us_build_on).performClick()
        app.idle()
        assertEquals(Intent.ACTION_VIEW, app.externalIntents.last().action)
        // The build-on link must fire a view intent for this address, recorded as the latest
        // external intent.
        assertEquals(Uri.parse("https://builder.example"), app.externalIntents.last().data)
        back()

        openRow(R.id.screen_more_terms, TermFragment::class.java)
        val web = app.current.findViewById<WebView>(R.id.fragment_term_webview)
        // The WebView must load a URL on the stub server. The wait covers the time the screen
        // needs to reach that load.
        app.waitUntil(what = "the terms page") { shadowOf(web).lastLoadedUrl != null }
        assertEquals("${app.server.url}api/Page/terms", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun termsRowHidesWithoutLinkAndLogoutEndsTheSession() {
        val store = app.server.store
        // Removing the TermsConditions field before login makes More hide the terms row and its
        // separator.
        store.objects("schemeAdditionalFields").first { it.str("key") == "TermsConditions" }.let { store.remove("schemeAdditionalFields", it) }
        app.logIn("maria@example.com", "Secret123!")
        // Waiting for the token first means its removal at logout cannot be confused with it never
        // having been sent.
        app.waitUntil(what = "the push token on the server") { synchronized(store) { store.objects("pushTokens").isNotEmpty() } }
        openMore()
        assertEquals(View.GONE, app.current.findViewById<View>(R.id.screen_more_terms).visibility)
        assertEquals(View.GONE, app.current.findViewById<View>(R.id.screen_more_terms_separator).visibility)

        app.current.findViewById<View>(R.id.screen_more_logout).performClick()
        app.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Logout must remove both the push token and the server session, and clear the user id
        // saved locally.
        app.waitUntil(what = "Login, the push token and the session gone") {
            app.current is LoginActivity && synchronized(store) { store.objects("pushTokens").isEmpty() && store.tokens.isEmpty() }
        }
        assertNull(LocalStorage(app.current).getSavedTokenUserId())
    }

    @Test
    fun revokedSessionLogsOutToLogin() {
        val maria = app.server.store.find("customers", "cust-maria")!!
        // The list mixes bottom-navigation items with More rows. openMore runs before each click,
        // so both kinds are on screen.
        val screens = listOf(R.id.homeFragment, R.id.couponsFragment, R.id.bottom_menu_card, R.id.screen_more_statement, R.id.screen_more_alerts)
        for (screen in screens) {
            // The hold is cleared before each login so the previous pass's hold does not block it.
            // It is set again after More is open, so the screen opened next loads for a held
            // account.
            synchronized(app.server.store) { maria.addProperty("onHold", false) }
            app.logIn("maria@example.com", "Secret123!")
            openMore()
            synchronized(app.server.store) { maria.addProperty("onHold", true) }
            app.current.findViewById<View>(screen).performClick()
            // The resource entry name makes a timeout message say which screen failed to return to
            // login.
            app.waitUntil(what = "Login after opening ${app.current.resources.getResourceEntryName(screen)}") { app.current is LoginActivity }
        }
    }
}
