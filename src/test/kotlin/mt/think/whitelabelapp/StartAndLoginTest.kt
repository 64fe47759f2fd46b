/*
 * Tests the app's start-up and login rules against the stub server: the required-version check,
 * sign-in errors, saved sessions, logging in again with the saved password when the server drops
 * tokens, a splash closed mid-wait, and password reset. The server starts when the test instance
 * is built, so a test can edit its store before launching. Helpers type into the login fields
 * without waiting and recognise alert dialogs by the text describe() reports.
 */
package mt.think.whitelabelapp

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import mt.think.loyalebasicapp.repository.local_storage.LocalStorage
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.login.screen_forgot_pass.ForgotPassFragment
import mt.think.whitelabelapp.ui.login.screen_login.LoginFragment
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AppDriver
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {

    private val app = AppDriver()
    /**
     * Starting the server in the field initializer means requiredVersion can edit the store before
     * the first launch.
     */
    private val server = app.startServer()

    @After
    fun stop() = app.stop()

    /**
     * Locks the store while editing it. first() throws NoSuchElementException when no entry has
     * the key Android:RequiredVersion.
     */
    private fun requiredVersion(value: String) = synchronized(server.store) {
        server.store.objects("schemeAdditionalFields").first { it.get("key").asString == "Android:RequiredVersion" }
            .addProperty("value", value)
    }

    private fun openLogin() {
        app.launch()
        app.waitUntil(what = "the login screen") { app.current is LoginActivity && app.currentFragment() is LoginFragment }
        app.settle(500)
    }

    /**
     * Unlike AppDriver.logIn, this does not wait for MainActivity, so it suits attempts that are
     * expected to fail.
     */
    private fun signIn(email: String, password: String) {
        app.current.findViewById<EditText>(R.id.fragment_signin_email).setText(email)
        app.current.findViewById<EditText>(R.id.fragment_signin_password).setText(password)
        app.current.findViewById<View>(R.id.fragment_signin_signin_button).performClick()
    }

    /**
     * getLatestDialog keeps returning a dismissed dialog, so isShowing is checked. The text is
     * matched against every window describe() lists, dialogs included.
     */
    private fun errorShown(text: String): Boolean {
        val dialog = ShadowDialog.getLatestDialog()
        return dialog is AlertDialog && dialog.isShowing && app.describe().contains(text)
    }

    private fun dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss()
        app.idle()
    }

    private fun startSplash(): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("type", "transactions").putExtra("id", "tx-maria-1")
        // launch adds the splash on top of whatever activity is still in the driver's list, and
        // clears that list only for FLAG_ACTIVITY_CLEAR_TASK.
        app.launch(intent)
        return intent
    }

    @Test
    fun logInThenNextStartOpensMainWithExtras() {
        requiredVersion("6")
        openLogin()
        // With a required version of 6 no dialog appears, while 7 in
        // requiredVersionAboveSixShowsUpdateDialog brings one. Null means no dialog was created at
        // all.
        assertNull(ShadowDialog.getLatestDialog())

        signIn("", "Secret123!")
        app.waitUntil(what = "the empty-field error") { errorShown("Email and password can't be empty") }
        dismissDialog()
        signIn("maria@example.com", "wrong")
        app.waitUntil(what = "the wrong-password error") { errorShown("Wrong email or password") }
        dismissDialog()

        app.logIn("maria@example.com", "Secret123!")
        val storage = LocalStorage(app.current)
        // The saved auth token must be one the server issued to cust-maria, and the saved user
        // must keep the plain password.
        assertEquals("cust-maria", server.store.tokens[storage.getSavedTokenUserId()!!.authToken])
        assertEquals("Secret123!", storage.getSavedUser()!!.password)
        app.waitUntil(what = "the push token in storage and on the server") {
            // Comparing whole lists requires exactly one push token on the server, owned by
            // cust-maria and equal to the stored one. The wait allows for the upload finishing
            // after login.
            synchronized(server.store) { server.store.objects("pushTokens").map { it.str("customerId") to it.str("token") } } ==
                listOf("cust-maria" to storage.getSavedNotificationToken())
        }

        startSplash()
        app.waitUntil(what = "MainActivity from the splash") { app.current is MainActivity }
        assertEquals("transactions", app.current.intent.getStringExtra("type"))
        assertEquals("tx-maria-1", app.current.intent.getStringExtra("id"))
    }

    @Test
    fun startWithoutSessionOpensLoginAndRevokedTokenFallsBackToSavedLogin() {
        openLogin()
        app.logIn("maria@example.com", "Secret123!")
        app.waitUntil(what = "Home's data") { app.current.findViewById<TextView>(R.id.fragment_home_points)?.text?.toString() == "200 pts" }
        val storage = LocalStorage(app.current)
        val oldToken = storage.getSavedTokenUserId()!!.authToken

        // Clearing the tokens revokes every session, so the saved token fails when the splash
        // starts again.
        synchronized(server.store) { server.store.tokens.clear() }
        startSplash()
        // A single remaining activity means the stack under the splash was torn down, so the
        // MainActivity checked next is a new one.
        app.waitUntil(what = "MainActivity after logging in again") { app.current is MainActivity && app.activities.size == 1 }
        val newToken = storage.getSavedTokenUserId()!!.authToken
        assertTrue(newToken != oldToken && server.store.tokens[newToken] == "cust-maria")

        synchronized(server.store) {
            server.store.tokens.clear()
            // Changing the password makes the saved login fail too, so the app must fall back to
            // the login screen and clear both saved items.
            server.store.customerByEmail("maria@example.com")!!.addProperty("password", "Changed1!")
        }
        startSplash()
        app.waitUntil(what = "the login screen") { app.current is LoginActivity }
        assertNull(storage.getSavedTokenUserId())
        assertNull(storage.getSavedUser())
    }

    @Test
    fun requiredVersionAboveSixShowsUpdateDialog() {
        requiredVersion("7")
        openLogin()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && app.describe().contains("App update is required"))
        // The update dialog can't be cancelled, and the login screen hides its sign-up and
        // forgot-password links.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, app.current.findViewById<View>(R.id.fragment_signin_to_sign_up).visibility)
        assertEquals(View.GONE, app.current.findViewById<View>(R.id.fragment_signin_forgot_pass_tv).visibility)
    }

    @Test
    fun requiredVersionThatIsNoWholeNumberAsksForNoUpdate() {
        // A value that is not a whole number must not bring the update dialog. The test goes on to
        // log in and lets Home load and settle, so a late dialog would still be caught.
        requiredVersion("7.1")
        openLogin()
        app.logIn("maria@example.com", "Secret123!")
        app.waitUntil(what = "Home's data") { app.current.findViewById<TextView>(R.id.fragment_home_points)?.text?.toString() == "200 pts" }
        app.settle(500)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun closingTheSplashDuringItsWaitOpensNoOtherScreen() {
        app.launch()
        // Removing the splash from the driver's list and destroying it acts as closing it. Any
        // activity started later would be appended by followActivities and leave the list
        // non-empty.
        app.activities.removeAt(0).pause().stop().destroy()
        // idle runs the main looper for 2500 ms of app time. The second call gives work queued
        // during that first pass its own pass before the list is checked.
        app.idle(2500)
        app.idle(500)
        assertEquals(listOf<Any>(), app.activities)
    }

    @Test
    fun forgotPasswordSendsEmailAndReturnsToLogin() {
        openLogin()
        app.current.findViewById<View>(R.id.fragment_signin_forgot_pass_tv).performClick()
        app.waitUntil(what = "the forgot password screen") { app.currentFragment() is ForgotPassFragment }

        app.current.findViewById<View>(R.id.fragment_forgot_pass_send_button).performClick()
        app.waitUntil(what = "the empty-email error") { errorShown("Email can't be empty") }
        dismissDialog()
        // The empty email is refused before any reset reaches the server's store.
        assertEquals(0, server.store.objects("passwordResets").size)

        app.current.findViewById<EditText>(R.id.fragment_forgot_pass_email).setText("maria@example.com")
        app.current.findViewById<View>(R.id.fragment_forgot_pass_send_button).performClick()
        app.waitUntil(what = "the success dialog") { errorShown("Your password has been reset") }
        assertTrue(app.describe().contains("A new password has been sent to maria@example.com"))
        assertEquals("maria@example.com", server.store.objects("passwordResets").single().get("email").asString)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitUntil(what = "the login screen") { app.currentFragment() is LoginFragment }
    }
}
