/*
 * Drives a sign-up form on a screen hosted by LoginActivity: it fills the area-code, country, date
 * and gender inputs, checks the form, sends it to the repository and then logs the new user in.
 * signUpPressed runs validateFields first. If the form passes, getDataFromFields copies every
 * input into a UiRegistrationDataModel, and a coroutine registers the user and then calls
 * performLogin with the same email and password. The activity presenter and repository come from
 * the host activity. Each coroutine this class starts is stored in the shared job field and
 * replaces the previous reference.
 */
package mt.think.whitelabelapp.ui.login.screen_registration

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.ui.BasicProfilePresenter
import mt.think.loyalebasicapp.ui.ui_data_models.TextInputLayoutToEditText
import mt.think.loyalebasicapp.utils.DATE_FORMAT_PATTERN
import mt.think.loyalebasicapp.utils.getGenderByStringName
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.login.LoginActivityPresenter

/**
 * The fragment must already be attached to a LoginActivity when this is built, because the
 * property initialisers below read the activity straight away.
 */
class RegistrationPresenter(fragment: RegistrationFragment) : BasicProfilePresenter(fragment) {

    /**
     * requireActivity throws if the fragment is detached, and the cast throws ClassCastException
     * under any activity other than LoginActivity.
     */
    override val activityPresenter: LoginActivityPresenter =
        (fragment.requireActivity() as LoginActivity).presenter
    /**
     * Borrows the host presenter's repository and narrows it to WhiteLabelRepository; the cast
     * throws if the host uses another repository type.
     */
    override val repository: WhiteLabelRepository = activityPresenter.repository as WhiteLabelRepository
    override val spinnerLayout = android.R.layout.simple_spinner_dropdown_item
    override val textColorRes: Int = R.color.color_text_main
    /**
     * Resolved once at construction through getResString, so it keeps the text of the resources
     * current at that moment.
     */
    override val spinnerDefaultTextValue: String = getResString(R.string.default_area_code)




    override fun loadAndDisplayData(view: View) {
        // The four setup calls run one after another on the Default dispatcher, off the main
        // thread; the views are looked up from the view passed in, not from fragment.view.
        job = CoroutineScope(Dispatchers.Default).launch {
            //load all data
            initAreaCode(view.findViewById<AutoCompleteTextView>(R.id.fragment_registration_area_code))
            initCountriesList(view.findViewById<AutoCompleteTextView>(R.id.fragment_registration_country))
            initDatePickerDialog(view.findViewById<EditText>(R.id.fragment_registration_dob))
            initGenderDialog(view.findViewById<EditText>(R.id.fragment_registration_gender))
        }
    }


    fun signUpPressed() {
        checkAndPerformRegistration()
    }

    /**
     * On valid input the progress indicator is shown before any work starts. On invalid input no
     * request is made and the form scrolls to its top.
     */
    private fun checkAndPerformRegistration() {
        if (validateFields()) {
            activityPresenter.showProgress()
            // Fields are read on the calling thread before the coroutine starts, so the request
            // uses the form contents as they were when the button was pressed.
            val uiRegistrationData = getDataFromFields()
            // GlobalScope is not tied to the fragment's lifecycle, so the request can go on after
            // the screen is gone; the handle is kept in job.
            job = GlobalScope.launch {
                val registrationResponse = repository.registerUser(uiRegistrationData)
                // Results are handled on Main because the branches below touch the activity and
                // its dialogs.
                withContext(Dispatchers.Main) {
                    if (registrationResponse.isSucceed) {
                        val emailName = uiRegistrationData.email
                        val password = uiRegistrationData.password
                        // Reuses the just-registered email and password, so a successful sign-up
                        // goes straight to the main screen without a separate login step.
                        val loginResponse = repository.performLogin(emailName, password)
                        if (loginResponse.isSucceed) {
                            activityPresenter.showMainActivity()
                        } else {
                            backToPrevScreen()
                        }
                    } else {
                        activityPresenter.hideProgress()
                        val errorMsg = StringBuilder()
                        // The !! requires a failed response to carry errorMessages, otherwise this
                        // throws NullPointerException. Each message gets a trailing newline, so
                        // ["A", "B"] becomes "A\nB\n".
                        registrationResponse.errorMessages!!.forEach {
                            errorMsg.append(it + "\n")
                        }
                        activityPresenter.activity.showError(errorMsg.toString())
                    }
                }
            }
        } else {
            // fragment.view!! throws if the view is already destroyed; scrolling to FOCUS_UP
            // brings the first field errors into sight.
            fragment.view!!.findViewById<NestedScrollView>(R.id.fragment_profile_layout).fullScroll(View.FOCUS_UP)
        }
    }


    /**
     * Values are taken as raw text with no trimming, so " a " is sent with its spaces. Gender is
     * converted from its displayed label through getGenderByStringName.
     */
    private fun getDataFromFields(): UiRegistrationDataModel {
        val parentView = fragment.requireView()
        val firstName = parentView.findViewById<EditText>(R.id.fragment_registration_first_name).text.toString()
        val lastName = parentView.findViewById<EditText>(R.id.fragment_registration_last_name).text.toString()
        val dob = parentView.findViewById<EditText>(R.id.fragment_registration_dob).text.toString()
        val gender = getGenderByStringName(
            parentView.findViewById<EditText>(R.id.fragment_registration_gender).text.toString()
        )
        val idCard = parentView.findViewById<EditText>(R.id.fragment_registration_id_card).text.toString()
        val countryCode =
            parentView.findViewById<AutoCompleteTextView>(R.id.fragment_registration_area_code).text.toString()
        val mobile = parentView.findViewById<TextInputEditText>(R.id.fragment_registration_mobile).text.toString()
        val addressFirst =
            parentView.findViewById<EditText>(R.id.fragment_registration_address_line_1).text.toString()
        val addressSecond =
            parentView.findViewById<EditText>(R.id.fragment_registration_address_line_2).text.toString()
        val town = parentView.findViewById<EditText>(R.id.fragment_registration_town).text.toString()
        val state = parentView.findViewById<EditText>(R.id.fragment_registration_state).text.toString()
        val postCode = parentView.findViewById<EditText>(R.id.fragment_registration_post_code).text.toString()
        val country =
            parentView.findViewById<AutoCompleteTextView>(R.id.fragment_registration_country).text.toString()
        val email = parentView.findViewById<EditText>(R.id.fragment_registration_email).text.toString()
        val password = parentView.findViewById<EditText>(R.id.fragment_registration_pass).text.toString()
        val allowMarketing =
            parentView.findViewById<AppCompatCheckBox>(R.id.fragment_registration_mkt_checkbox).isChecked
        val referralCode = parentView.findViewById<EditText>(R.id.fragment_registration_referral).text.toString()

        // The arguments are positional, so their order must match the UiRegistrationDataModel
        // constructor; here countryCode and mobile come before email, and the address fields come
        // after idCard.
        return UiRegistrationDataModel(
            firstName, lastName, dob, gender, countryCode, mobile, email, password, allowMarketing, idCard,
            addressFirst, addressSecond, town, state, postCode, country, referralCode

        )
    }



    /**
     * Every check runs even after one fails, so all invalid fields show their errors at the same
     * time. The result is false if any single check fails.
     */
    private fun validateFields(): Boolean {
        var resBool = true

        val parentView = fragment.view!!

        val firstName = parentView.findViewById<EditText>(R.id.fragment_registration_first_name).text.toString()
        if (firstName.isEmpty()) {
            resBool = false
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_first_name_layout).error =
                getResString(R.string.this_field_is_required)
        }

        val lastName = parentView.findViewById<EditText>(R.id.fragment_registration_last_name).text.toString()
        if (lastName.isEmpty()) {
            resBool = false
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_last_name_layout).error =
                getResString(R.string.this_field_is_required)
        }

        val email = parentView.findViewById<EditText>(R.id.fragment_registration_email).text.toString()
        // The only format rule is that "@" appears somewhere: "a@" passes and "abc" fails.
        if (email.isEmpty() || !email.contains("@")) {
            resBool = false
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_email_layout).error =
                getResString(R.string.error_invalid_email)
        }



        val countryCodeString =
            parentView.findViewById<AutoCompleteTextView>(R.id.fragment_registration_area_code).text.toString()
        if (countryCodeString.isEmpty()) {
            resBool = false
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_area_code_layout).error =
                getResString(R.string.this_field_is_required)
        }
        val mobileString =
            parentView.findViewById<TextInputEditText>(R.id.fragment_registration_mobile).text.toString()
        if (mobileString.isEmpty()) {
            resBool = false
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_mobile_layout).error =
                getResString(R.string.this_field_is_required)
        }



        //validate DOB
        try {
            // SimpleDateFormat.parse reads from the start of the text and may ignore trailing
            // characters, so this only shows that a date can be read at the beginning. An empty
            // field throws ParseException and gets the required-field error.
            val sdf = SimpleDateFormat(DATE_FORMAT_PATTERN)
            val dob = parentView.findViewById<EditText>(R.id.fragment_registration_dob).text.toString()
            sdf.parse(dob)
        } catch (e: ParseException) {
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_dob_layout).error =
                getResString(R.string.this_field_is_required)
            resBool = false
        }


        // Both password checks write to the same layout. With an empty password and a non-empty
        // confirmation, the mismatch message replaces the empty-password one. When both fields are
        // empty they match, so the empty-password message stays.
        val password = parentView.findViewById<EditText>(R.id.fragment_registration_pass).text.toString()
        if (password.isEmpty()) {
            resBool = false
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_pass_layout).error =
                getResString(R.string.error_empty_password)
        }
        if (parentView.findViewById<EditText>(R.id.fragment_registration_pass).text.toString() !=
            parentView.findViewById<EditText>(R.id.fragment_registration_pass_conirm).text.toString()
        ) {
            resBool = false
            parentView.findViewById<TextInputLayout>(R.id.fragment_registration_pass_layout).error =
                getResString(R.string.error_passwords_doesnt_match)
        }

        // The terms checkbox has no input layout, so its error is collected here and shown through
        // the activity's error display instead of under a field.
        var errorMessage = ""

        if (!parentView.findViewById<AppCompatCheckBox>(R.id.fragment_registration_terms_checkbox).isChecked) {
            errorMessage += getResString(R.string.error_terms_conditions)
            resBool = false
        }

        if (errorMessage.isNotEmpty()) {
            activityPresenter.activity.showError(errorMessage)
        }


        return resBool
    }



    //we need to remove the errors after text changed
    fun initViewsToRemoveErrorsAfterTextChanged(parentView: View) {
        val listWithViews = arrayListOf(
            TextInputLayoutToEditText(
                parentView.findViewById<EditText>(R.id.fragment_registration_first_name),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_first_name_layout)
            ),
            TextInputLayoutToEditText(
                parentView.findViewById<EditText>(R.id.fragment_registration_last_name),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_last_name_layout)
            ),
            TextInputLayoutToEditText(
                parentView.findViewById<EditText>(R.id.fragment_registration_dob),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_dob_layout)
            ),
            TextInputLayoutToEditText(
                parentView.findViewById<EditText>(R.id.fragment_registration_gender),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_gender_layout)
            ),
            TextInputLayoutToEditText(
                parentView.findViewById<AutoCompleteTextView>(R.id.fragment_registration_area_code),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_area_code_layout)
            ),
            TextInputLayoutToEditText(
                parentView.findViewById<TextInputEditText>(R.id.fragment_registration_mobile),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_mobile_layout)
            ),
            TextInputLayoutToEditText(
                parentView.findViewById<EditText>(R.id.fragment_registration_email),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_email_layout)
            ),
            TextInputLayoutToEditText(
                parentView.findViewById<EditText>(R.id.fragment_registration_pass),
                parentView.findViewById<TextInputLayout>(R.id.fragment_registration_pass_layout)
            )

        )
        // Passes the list to the inherited overload that takes a list of pairs, which has the same
        // name as this method but a different parameter type.
        initViewsToRemoveErrorsAfterTextChanged(listWithViews)
    }
}
