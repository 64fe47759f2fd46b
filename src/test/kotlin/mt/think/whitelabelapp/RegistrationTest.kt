/*
 * Robolectric tests for the sign-up form. Before each test, the app is launched to its login
 * screen and the sign-up link is opened, and the test waits until the server's country list has
 * been set on the country field. One test fills the form by typing and through the date picker and
 * the gender dialog, then checks the customer and the token the server now holds. The other test
 * checks each validation message, that an invalid form creates no customer, and that a server
 * refusal shows as a dialog while the app stays on the form.
 */
package mt.think.whitelabelapp

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.login.screen_login.LoginFragment
import mt.think.whitelabelapp.ui.login.screen_registration.RegistrationFragment
import mt.think.whitelabelapp.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.AppDriver
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private val app = AppDriver()
    /**
     * Started when the test object is built, so the server is up before openRegistration launches
     * the app.
     */
    private val server = app.startServer()

    @After
    fun stop() = app.stop()

    @Before
    fun openRegistration() {
        app.launch()
        app.waitUntil(what = "the login screen") { app.current is LoginActivity && app.currentFragment() is LoginFragment }
        app.current.findViewById<View>(R.id.fragment_signin_to_sign_up).performClick()
        app.waitUntil(what = "the countries from the server") {
            app.currentFragment() is RegistrationFragment && view<AutoCompleteTextView>(R.id.fragment_registration_country).adapter != null
        }
    }

    private fun <T : View> view(id: Int): T = app.current.findViewById(id)

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * Trimmed so that messages padded with whitespace still compare equal; a layout with no error
     * gives null.
     */
    private fun error(id: Int) = view<TextInputLayout>(id).error?.toString()?.trim()

    private fun signUp() {
        view<View>(R.id.fragment_registration_signup).performClick()
        app.idle()
    }

    private fun dialogText() = app.describe()

    /**
     * Sets every field the rules check, including the terms box. The email is a parameter so
     * callers can make it malformed or already taken.
     */
    private fun fillValidForm(email: String) {
        type(R.id.fragment_registration_first_name, "Anna")
        type(R.id.fragment_registration_last_name, "Vella")
        type(R.id.fragment_registration_area_code, "+356")
        type(R.id.fragment_registration_mobile, "79000001")
        type(R.id.fragment_registration_email, email)
        type(R.id.fragment_registration_pass, "Anna1234")
        type(R.id.fragment_registration_pass_conirm, "Anna1234")
        type(R.id.fragment_registration_dob, "05/03/1995")
        type(R.id.fragment_registration_country, "Malta")
        view<CheckBox>(R.id.fragment_registration_terms_checkbox).isChecked = true
    }

    @Test
    fun listsAndDialogsFillTheFormAndValidFormRegistersAndLogsIn() {
        val areaCodes = view<AutoCompleteTextView>(R.id.fragment_registration_area_code)
        // Area codes come in this order, and +356 is preselected in the field.
        assertEquals(listOf("+356", "+39", "+44"), (0 until areaCodes.adapter.count).map { areaCodes.adapter.getItem(it) })
        assertEquals("+356", areaCodes.text.toString())
        val countries = view<AutoCompleteTextView>(R.id.fragment_registration_country).adapter
        // The country list shows the store's country names sorted alphabetically.
        assertEquals(server.store.objects("countries").map { it.str("name") }.sortedBy { it }, (0 until countries.count).map { countries.getItem(it) })

        fillValidForm("anna@example.com")
        // Cleared so that the date shown afterwards can only come from the picker.
        type(R.id.fragment_registration_dob, "")
        view<View>(R.id.fragment_registration_dob).performClick()
        app.idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month 2 in the zero-based picker is March, which shows as 5/3/1995.
        picker.datePicker.updateDate(1995, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        assertEquals("5/3/1995", view<EditText>(R.id.fragment_registration_dob).text.toString())

        view<View>(R.id.fragment_registration_gender).performClick()
        app.idle()
        val genders = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 in the gender list is Female.
        genders.listView.performItemClick(null, 1, 1)
        app.idle()
        assertEquals("Female", view<EditText>(R.id.fragment_registration_gender).text.toString())

        signUp()
        app.waitUntil(what = "MainActivity after registering") { app.current is MainActivity }
        val customer = server.store.customerByEmail("anna@example.com")!!
        assertEquals("Vella", customer.str("lastName"))
        assertEquals("+356", customer.str("areaCode"))
        assertEquals("Malta", customer.str("country"))
        // Exactly one token exists, and it maps to the new customer's id, so registering also
        // logged the user in.
        assertEquals(customer.str("id"), server.store.tokens.values.single())
    }

    @Test
    fun eachRuleShowsItsErrorAndServerRefusalShowsItsMessage() {
        // The area code is cleared because the form starts with +356 preselected; this leaves
        // every required field empty.
        type(R.id.fragment_registration_area_code, "")
        signUp()
        for (layout in listOf(R.id.fragment_registration_first_name_layout, R.id.fragment_registration_last_name_layout,
                R.id.fragment_registration_area_code_layout, R.id.fragment_registration_mobile_layout, R.id.fragment_registration_dob_layout))
            assertEquals("This field is required", error(layout))
        assertEquals("Invalid email", error(R.id.fragment_registration_email_layout))
        assertEquals("Please fill in all password fields.", error(R.id.fragment_registration_pass_layout))
        // The terms rule is reported in a dialog rather than as a field error; it is dismissed so
        // that later dialog checks don't see it.
        assertTrue(dialogText().contains("Please accept the terms and conditions"))
        ShadowDialog.getLatestDialog().dismiss()

        fillValidForm("annaexample.com")
        type(R.id.fragment_registration_pass_conirm, "Other123")
        // Refilling the form clears the earlier field errors before the next submit.
        assertNull(error(R.id.fragment_registration_first_name_layout))
        signUp()
        assertEquals("Invalid email", error(R.id.fragment_registration_email_layout))
        assertEquals("Passwords don't match.", error(R.id.fragment_registration_pass_layout))
        assertNull(error(R.id.fragment_registration_first_name_layout))
        // The store still holds only its two seeded customers, so the invalid form sent nothing.
        assertEquals(2, server.store.objects("customers").size)

        type(R.id.fragment_registration_email, "john@example.com")
        type(R.id.fragment_registration_pass_conirm, "Anna1234")
        signUp()
        // This email already belongs to a stored customer, so the server refuses the registration
        // and its message appears while the registration fragment stays open.
        app.waitUntil(what = "the server's refusal") { dialogText().contains("A customer with the email john@example.com already exists") }
        assertTrue(app.current is LoginActivity && app.currentFragment() is RegistrationFragment)
    }
}
