/*
 * Robolectric tests for the profile screen against the stub server. Each test starts from a
 * logged-in session, opens the profile through the home avatar, and checks one of these: what the
 * screen shows, what an update saves, how validation fails, photo upload, or account deactivation.
 * The server is started when the test object is built, so a test can edit the stored customer
 * before the app loads it. Reads of the store are wrapped in synchronized blocks on the store, the
 * same lock the upload test holds while a second upload is pending. Gallery is a small content
 * provider that serves files from the app's files directory, so a photo pick can be answered with
 * a content URI.
 */
package mt.think.whitelabelapp

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputLayout
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.screen_home.HomeFragment
import mt.think.whitelabelapp.ui.main.screen_more_profile.ProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.AppDriver
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = AppDriver()
    private val server = app.startServer()
    /**
     * A getter, so each use looks the customer up in the store again instead of keeping an earlier
     * object; it throws if the customer is gone.
     */
    private val maria get() = server.store.find("customers", "cust-maria")!!

    @Before
    fun logIn() {
        app.launch()
        app.logIn("maria@example.com", "Secret123!")
    }

    @After
    fun tearDown() = app.stop()

    private fun openProfile() {
        app.waitUntil(what = "home") { app.currentFragment() is HomeFragment }
        view<View>(R.id.fragment_home_profile_img).performClick()
        // The non-empty email check waits until the server's customer is bound into the form, not
        // just until the fragment exists.
        app.waitUntil(what = "the profile") { app.currentFragment() is ProfileFragment && text(R.id.fragment_profile_email).isNotEmpty() }
    }

    private fun <T : View> view(id: Int): T = app.current.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun edit(id: Int, value: String) = view<EditText>(id).setText(value)
    private fun error(id: Int) = view<TextInputLayout>(id).error?.toString()
    /**
     * Filtering with null clears any text filter so the adapter holds every entry. The filter
     * result arrives asynchronously, hence the wait for more than one item, which a list with a
     * single entry would not satisfy.
     */
    private fun items(id: Int): List<String> {
        val adapter = view<AutoCompleteTextView>(id).adapter as ArrayAdapter<*>
        adapter.filter.filter(null)
        app.waitUntil { adapter.count > 1 }
        return (0 until adapter.count).map { adapter.getItem(it).toString() }
    }
    /**
     * Reads a customer field as a string under the store's lock. A missing field or JSON null
     * gives null, and non-string primitives come back in string form, which is why booleans
     * compare as "false".
     */
    private fun stored(field: String) = synchronized(server.store) { maria.get(field)?.takeUnless { it.isJsonNull }?.asString }

    @Test
    fun showsTheServersCustomerWithListsAndPickers() {
        // Added under the store's lock before the profile opens, so the screen's first load
        // includes these optional fields.
        synchronized(server.store) {
            maria.addProperty("addressLine2", "Flat 3")
            maria.addProperty("state", "Central")
        }
        openProfile()
        assertEquals("Maria Borg", text(R.id.fragment_profile_name))
        mapOf(R.id.fragment_profile_first_name to "Maria", R.id.fragment_profile_last_name to "Borg",
            R.id.fragment_profile_id_card to "123456M", R.id.fragment_profile_dob to "12/04/1990", R.id.fragment_profile_gender to "Female",
            R.id.fragment_profile_area_code to "+356", R.id.fragment_profile_mobile to "79123456", R.id.fragment_profile_email to "maria@example.com",
            R.id.fragment_profile_address_line_1 to "12 Triq il-Kbira", R.id.fragment_profile_address_line_2 to "Flat 3",
            R.id.fragment_profile_town to "Sliema", R.id.fragment_profile_state to "Central", R.id.fragment_profile_post_code to "SLM 1000",
            R.id.fragment_profile_country to "Malta").forEach { (id, value) -> assertEquals(value, text(id)) }
        assertTrue(view<CheckBox>(R.id.fragment_profile_notifications_checkbox).isChecked)
        // Both lists come back in this fixed order, with the area code list led by +356.
        assertEquals(listOf("+356", "+39", "+44"), items(R.id.fragment_profile_area_code))
        assertEquals(listOf("Italy", "Malta", "United Kingdom"), items(R.id.fragment_profile_country))

        view<View>(R.id.fragment_profile_dob).performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month 3 is April for the shown 12/04/1990.
        assertEquals(listOf(1990, 3, 12), datePicker.datePicker.run { listOf(year, month, dayOfMonth) })
        datePicker.updateDate(1991, 2, 5)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        // The picked date is shown as day/month/year without zero padding, with the picker's
        // zero-based month 2 shown as 3.
        assertEquals("5/3/1991", text(R.id.fragment_profile_dob))

        view<View>(R.id.fragment_profile_gender).performClick()
        val genders = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Male", "Female", "Non-binary", "Unspecified"), (0 until genders.listView.count).map { genders.listView.getItemAtPosition(it) })
        // Position 2 in the four-item list above is Non-binary.
        shadowOf(genders).clickOnItem(2)
        app.idle()
        assertEquals("Non-binary", text(R.id.fragment_profile_gender))
    }

    @Test
    fun updateSavesOnTheServerAndTheNextLoadShowsIt() {
        openProfile()
        mapOf(R.id.fragment_profile_first_name to "Mary", R.id.fragment_profile_last_name to "Camilleri", R.id.fragment_profile_id_card to "999999X",
            R.id.fragment_profile_dob to "05/03/1991", R.id.fragment_profile_gender to "Male", R.id.fragment_profile_area_code to "+44",
            R.id.fragment_profile_mobile to "7700900123", R.id.fragment_profile_email to "mary@example.com",
            R.id.fragment_profile_address_line_1 to "1 High Street", R.id.fragment_profile_address_line_2 to "Flat 2", R.id.fragment_profile_town to "London",
            R.id.fragment_profile_state to "Greater London", R.id.fragment_profile_post_code to "SW1A 1AA", R.id.fragment_profile_country to "United Kingdom")
            .forEach { (id, value) -> edit(id, value) }
        view<CheckBox>(R.id.fragment_profile_notifications_checkbox).isChecked = false
        view<View>(R.id.fragment_profile_update).performClick()
        app.waitUntil(what = "the toast") { ShadowToast.getTextOfLatestToast() == "Profile updated" }

        // Choosing Male is saved as gender "0", and the unchecked notifications box is saved as
        // marketingSub "false".
        assertEquals(listOf("Mary", "Camilleri", "mary@example.com", "0", "+44", "7700900123", "1 High Street", "Flat 2", "London", "Greater London", "SW1A 1AA", "United Kingdom", "false"),
            listOf("firstName", "lastName", "email", "gender", "areaCode", "mobileNumber", "addressLine1", "addressLine2", "town", "state", "postCode", "country", "marketingSub").map { stored(it) })
        // Only the year, the month and the first day digit are checked, so any stored day from 01
        // to 09 passes for the entered 05/03/1991.
        assertTrue(stored("dob")!!.startsWith("1991-03-0"))
        // The ID card number is not kept on the customer but in a separate additional-field
        // object, found here by its id.
        assertEquals("999999X", synchronized(server.store) { server.store.objects("customerAdditionalFields").first { it.get("id").asString == "caf-1" }.get("value").asString })

        val before = app.currentFragment()
        view<View>(R.id.fragment_profile_back).performClick()
        openProfile()
        // A different fragment instance proves that the values below come from a fresh load, not
        // from the old form.
        assertTrue(app.currentFragment() !== before)
        assertEquals("Mary Camilleri", text(R.id.fragment_profile_name))
        mapOf(R.id.fragment_profile_id_card to "999999X", R.id.fragment_profile_dob to "05/03/1991", R.id.fragment_profile_gender to "Male",
            R.id.fragment_profile_area_code to "+44", R.id.fragment_profile_email to "mary@example.com", R.id.fragment_profile_town to "London",
            R.id.fragment_profile_country to "United Kingdom").forEach { (id, value) -> assertEquals(value, text(id)) }
        assertFalse(view<CheckBox>(R.id.fragment_profile_notifications_checkbox).isChecked)
    }

    @Test
    fun invalidFieldsShowTheirErrorsScrollUpAndSendNothing() {
        openProfile()
        listOf(R.id.fragment_profile_first_name, R.id.fragment_profile_last_name, R.id.fragment_profile_area_code, R.id.fragment_profile_mobile)
            .forEach { edit(it, "") }
        edit(R.id.fragment_profile_email, "maria.example.com")
        edit(R.id.fragment_profile_dob, "12-04-1990")
        val scroll = view<NestedScrollView>(R.id.fragment_profile_layout)
        // Scrolling down first lets the test see the screen scroll back to the top after the
        // failed update.
        scroll.scrollTo(0, 400)
        app.idle()
        val scrolled = scroll.scrollY
        view<View>(R.id.fragment_profile_update).performClick()
        app.idle()

        val required = "This field is required"
        // Errors are compared in this layout order: the email gets its own message, and the date
        // in the wrong format counts as missing.
        assertEquals(listOf(required, required, "Invalid email", required, required, required),
            listOf(R.id.fragment_profile_first_name_layout, R.id.fragment_profile_last_name_layout, R.id.fragment_profile_email_layout,
                R.id.fragment_profile_area_code_layout, R.id.fragment_profile_mobile_layout, R.id.fragment_profile_dob_layout).map { error(it) })
        assertTrue(scrolled > 0)
        app.waitUntil(2000, "scrolling up") {
            // NestedScrollView advances a smooth scroll while it is drawn, so each poll draws the
            // window into a 1x1 bitmap to move the scroll along.
            app.current.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
            scroll.scrollY == 0
        }
        // The stored values are unchanged, so the invalid form was not sent.
        assertEquals(listOf("Maria", "maria@example.com", "79123456"), listOf("firstName", "email", "mobileNumber").map { stored(it) })
        assertNotEquals("Profile updated", ShadowToast.getTextOfLatestToast())

        edit(R.id.fragment_profile_first_name, "Maria")
        // Editing the field clears its error right away, without pressing update again.
        assertEquals(null, error(R.id.fragment_profile_first_name_layout))
    }

    /** What the app's process has open, by path. */
    private fun openFiles() = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }

    @Test
    fun pickedPhotoIsUploadedAndShownAlsoAfterLeaving() {
        openProfile()
        view<View>(R.id.fragment_profile_add_photo).performClick()
        app.idle()
        val picker = app.externalIntents.last()
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)

        // Writes a 7 by 5 PNG; the width 7 is what later identifies the new photo in the image
        // view.
        ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", File(app.current.filesDir, "me.png"))
        // Registers Gallery under the authority "gallery", so the content URI below resolves to
        // the file just written.
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        shadowOf(app.current).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/me.png")))
        app.waitUntil(what = "the upload") { stored("profileImageUrl") != null }
        val url = stored("profileImageUrl")!!
        // The photo's key in the store is the last path segment of the stored URL.
        val photo = server.store.photos[url.substringAfterLast('/')]!!
        assertEquals(File(app.current.filesDir, "me.png").readBytes().toList(), photo.bytes.toList())
        app.waitUntil(what = "the new photo") { view<ImageView>(R.id.fragment_profile_img).drawable?.intrinsicWidth == 7 }
        // No descriptor for the picked file may still be open in the process after the upload.
        assertEquals(listOf<String>(), openFiles().filter { it.endsWith("/me.png") })

        view<View>(R.id.fragment_profile_add_photo).performClick()
        app.idle()
        // While this lock is held, the second pick is delivered and the profile is left. The
        // checks after the block confirm that the upload still completes and does not pull the
        // user back to the profile.
        synchronized(server.store) {
            // the upload waits for the server while the profile is left
            shadowOf(app.current).receiveResult(app.externalIntents.last(), Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/me.png")))
            view<View>(R.id.fragment_profile_back).performClick()
            app.idle()
        }
        app.waitUntil(what = "the second upload") { stored("profileImageUrl") != url }
        // After the app settles, it must still be on home, so the late upload result did not
        // reopen the profile.
        app.settle(500)
        assertTrue(app.currentFragment() is HomeFragment)
    }

    @Test
    fun deactivateAsksThenSuspendsTheAccountAndLogsOut() {
        openProfile()
        view<View>(R.id.screen_deactivate_acc).performClick()
        // The confirmation is an AppCompat dialog, unlike the framework dialogs used for the
        // pickers.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(app.describe().contains("Do you really want to deactivate your account?"))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        app.settle(500)
        // Cancelling leaves the stored onHold flag as the string "false" and keeps the profile
        // open.
        assertEquals("false", stored("onHold"))
        assertTrue(app.currentFragment() is ProfileFragment)

        view<View>(R.id.screen_deactivate_acc).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitUntil(what = "the login screen") { app.current is LoginActivity && app.current.findViewById<View>(R.id.fragment_signin_email) != null }
        assertEquals("true", stored("onHold"))

        edit(R.id.fragment_signin_email, "maria@example.com")
        edit(R.id.fragment_signin_password, "Secret123!")
        view<View>(R.id.fragment_signin_signin_button).performClick()
        // The suspended account is refused at sign-in, and the app stays on the login activity.
        app.waitUntil(what = "the login error") { app.describe().contains("This account is suspended") }
        assertTrue(app.current is LoginActivity)
    }
}

/**
 * A content provider that serves the last path segment of any URI as a read-only file from the
 * context's files directory. query reports that segment as the display name, and getType always
 * answers image/png. Writes are ignored: insert returns null, and update and delete report zero
 * rows.
 */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
