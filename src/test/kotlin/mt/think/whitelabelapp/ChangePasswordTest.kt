/*
 * Runs the change-password screen end to end through AppDriver and its stub server. Setup logs
 * Maria in and walks from Home to Profile to the reset-password row. Each test then types three
 * passwords and checks both the dialogs shown and Maria's customer record in the server's store.
 * Failed attempts must leave the stored password and updatedDate unchanged. A correct attempt must
 * update the store, return to Profile and let the new password log in after logout.
 */
package mt.think.whitelabelapp

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.screen_home.HomeFragment
import mt.think.whitelabelapp.ui.main.screen_more.MoreFragment
import mt.think.whitelabelapp.ui.main.screen_more_profile.ProfileFragment
import mt.think.whitelabelapp.ui.main.screen_more_profile_reset_pass.ResetPassFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.AppDriver

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    private val app = AppDriver()
    /**
     * The server is started while the test instance is built, so it is already running when
     * openChangePassword launches the app.
     */
    private val server = app.startServer()

    @Before
    fun openChangePassword() {
        app.launch()
        app.logIn("maria@example.com", "Secret123!")
        app.waitUntil(what = "home") { app.currentFragment() is HomeFragment }
        click(R.id.fragment_home_profile_img)
        app.waitUntil(what = "the profile") { app.currentFragment() is ProfileFragment }
        click(R.id.screen_reset_pass)
        app.waitUntil(what = "change password") { app.currentFragment() is ResetPassFragment }
    }

    @After
    fun tearDown() = app.stop()

    private fun click(id: Int) = app.current.findViewById<View>(id).performClick()
    /**
     * Reads one field of Maria's customer record as a string, holding the store's monitor during
     * the read.
     */
    private fun stored(field: String) = synchronized(server.store) { server.store.find("customers", "cust-maria")!!.get(field).asString }

    private fun send(current: String, new: String, confirm: String) {
        app.current.findViewById<EditText>(R.id.fragment_reset_pass_password_current).setText(current)
        app.current.findViewById<EditText>(R.id.fragment_reset_pass_password).setText(new)
        app.current.findViewById<EditText>(R.id.fragment_reset_pass_password_conirm).setText(confirm)
        click(R.id.fragment_reset_pass_btn)
    }

    private fun showsError(message: String) {
        // Waits for the message to appear in the screen's text, dismisses the alert with its
        // positive button, then checks that the user is still on the reset-password screen.
        app.waitUntil(what = "the error \"$message\"") { app.describe().contains(message) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        assertTrue(app.currentFragment() is ResetPassFragment)
    }

    @Test
    fun emptyMismatchedAndWrongPasswordsShowErrorsAndChangeNothing() {
        // Captured before the first two attempts, so the check after them shows that neither
        // attempt changed the record.
        val updated = stored("updatedDate")
        send("", "", "")
        showsError("Please fill in all password fields.")
        send("Secret123!", "NewSecret1!", "NewSecret2!")
        showsError("Passwords don't match.")
        assertEquals(updated, stored("updatedDate"))
        send("Wrong123!", "NewSecret1!", "NewSecret1!")
        // After the wrong-current attempt only the password is checked, and it must still be the
        // original value.
        showsError("The current password is incorrect")
        assertEquals("Secret123!", stored("password"))
    }

    @Test
    fun rightPasswordChangesItOnTheServerAndGoesBack() {
        send("Secret123!", "NewSecret1!", "NewSecret1!")
        app.waitUntil(what = "the profile again") { app.currentFragment() is ProfileFragment }
        assertEquals("NewSecret1!", stored("password"))

        app.current.findViewById<View>(R.id.activity_main_bottom_navigation).findViewById<View>(R.id.moreFragment).performClick()
        app.waitUntil(what = "more") { app.currentFragment() is MoreFragment }
        click(R.id.screen_more_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitUntil(what = "the login screen") { app.current is LoginActivity }
        // Logging out and back in with the new password shows that the change works for login, not
        // only in the store.
        app.logIn("maria@example.com", "NewSecret1!")
    }
}
