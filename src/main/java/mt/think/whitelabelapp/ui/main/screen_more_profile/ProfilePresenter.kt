/*
 * Drives a profile screen: it loads the user's profile from the repository and fills the form,
 * validates and sends edits, uploads a new profile picture, and deactivates the account after
 * confirmation. Each server action follows the same shape: show progress on the activity
 * presenter, call the repository inside a coroutine, then switch to Dispatchers.Main to hide
 * progress and either update the UI, log out on an authentication failure, or show the first error
 * message. Authentication failures are detected either by errorCode 401 or by isAuthError,
 * depending on the action. Most coroutines are stored in the inherited job field. Edits must pass
 * validateFields before collectDataFromFields turns the widgets into the update sent to the
 * server.
 */
package mt.think.whitelabelapp.ui.main.screen_more_profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView

import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Picasso

import java.io.File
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
import mt.think.loyalebasicapp.utils.useful_classes.ProfilePictureSender
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.ui.main.MainActivityPresenter

/**
 * Presenter for ProfileFragment built on BasicProfilePresenter; the fragment passed here is
 * reached later through the inherited fragment property, whose view must still exist for the
 * form-reading methods.
 */
class ProfilePresenter(fragment: ProfileFragment)
    : BasicProfilePresenter(fragment) {

    /**
     * Obtained by casting the host activity, so the fragment must already be attached when the
     * presenter is built; requireActivity throws otherwise, and the cast fails if the host is not
     * MainActivity.
     */
    override val activityPresenter: MainActivityPresenter =
            (fragment.requireActivity() as MainActivity).presenter

    /**
     * Narrowed to WhiteLabelRepository to reach getProfileData, suspendUserAccount,
     * uploadProfileImage and updateProfile; the cast fails if the activity presenter holds another
     * repository type.
     */
    override val repository: WhiteLabelRepository =
            (activityPresenter.repository as WhiteLabelRepository)

    /**
     * Progress is shown before the launch, and both outcome branches run after hideProgress on the
     * main thread, so the spinner never stays up once the coroutine reaches its result.
     */
    override fun loadAndDisplayData(view: View) {

        activityPresenter.showProgress()

        job = GlobalScope.launch {
            // The area-code and country pickers are set up inside the same coroutine before the
            // profile request, so the fetch starts only after both initialisers return.
            val areaCodeView = view.findViewById<AppCompatAutoCompleteTextView>(R.id.fragment_profile_area_code)
            initAreaCode(areaCodeView)
            val countryView = view.findViewById<AppCompatAutoCompleteTextView>(R.id.fragment_profile_country)
            initCountriesList(countryView)
            // The result holder carries isSucceed, payload on success, and errorCode with
            // errorMessages on failure.
            val resultHolder = repository.getProfileData()

            // Widget updates and dialogs must run on the main thread, hence the switch away from
            // the background dispatcher.
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if (resultHolder.isSucceed) {
                    // Assumes a successful result always carries a payload; a null payload here
                    // throws.
                    displayProfileData(view, resultHolder.payload!!)
                } else {
                    // 401 means the session is no longer valid
                    if (resultHolder.errorCode == null || resultHolder.errorCode != 401)
                        // Example: errorCode 500 or a null code shows errorMessages[0], while 401
                        // logs out; the first message is read without a check, so a failure needs
                        // at least one message.
                        activityPresenter.activity.showError(resultHolder.errorMessages!![0])
                    else
                        activityPresenter.performLogout()
                }
            }
        }
    }

    /**
     * Copies every UiProfileData value into its widget; it is called after the initial load and
     * again after a successful picture upload, so it overwrites whatever the form held.
     */
    fun displayProfileData(view: View, userData: UiProfileData) {
        // Picasso shows the default profile drawable while loading and also if the image cannot be
        // loaded.
        Picasso.get()
                .load(userData.imageUri)
                .placeholder(R.drawable.ic_default_profile)
                .error(R.drawable.ic_default_profile)
                .into(view.findViewById<RoundedImageView>(R.id.fragment_profile_img))
        view.findViewById<TextView>(R.id.fragment_profile_name).run {
            // The header joins both names with one space, e.g. firstName "Ann" and lastName "Lee"
            // give "Ann Lee".
            text = userData.firstName + " " + userData.lastName
        }
        view.findViewById<EditText>(R.id.fragment_profile_first_name).run {
            setText(userData.firstName)
        }
        view.findViewById<EditText>(R.id.fragment_profile_last_name).run {
            setText(userData.lastName)
        }
        view.findViewById<EditText>(R.id.fragment_profile_id_card).run {
            setText(userData.idNumber)
        }
        view.findViewById<EditText>(R.id.fragment_profile_dob).run {
            setText(userData.dateOfBirth)
        }
        view.findViewById<EditText>(R.id.fragment_profile_gender).run {
            // The gender's textValue is what collectDataFromFields later maps back with
            // getGenderByStringName, so the displayed text must stay a name that lookup
            // recognises.
            setText(userData.gender.textValue)
        }
        view.findViewById<AppCompatAutoCompleteTextView>(R.id.fragment_profile_area_code).run {
            setText(userData.countryCode)
        }
        view.findViewById<TextInputEditText>(R.id.fragment_profile_mobile).run {
            setText(userData.mobile)
        }
        view.findViewById<EditText>(R.id.fragment_profile_email).run {
            setText(userData.email)
        }
        view.findViewById<AppCompatCheckBox>(R.id.fragment_profile_notifications_checkbox).run {
            isChecked = userData.enableNotification
        }
        view.findViewById<EditText>(R.id.fragment_profile_address_line_1).run {
            setText(userData.address1)
        }
        view.findViewById<EditText>(R.id.fragment_profile_address_line_2).run {
            setText(userData.address2)
        }
        view.findViewById<EditText>(R.id.fragment_profile_town).run {
            setText(userData.town)
        }
        view.findViewById<AppCompatAutoCompleteTextView>(R.id.fragment_profile_country).run {
            setText(userData.country)
        }
        view.findViewById<EditText>(R.id.fragment_profile_state).run {
            setText(userData.state)
        }
        view.findViewById<EditText>(R.id.fragment_profile_post_code).run {
            setText(userData.postCode)
        }
    }

    /**
     * Goes through the inherited navigator to the reset-password destination; nothing is sent to
     * the server here.
     */
    fun resetPassClicked() {
        navigator.navigate(R.id.action_profileFragment_to_resetPassFragment)
    }

    /**
     * Asks for confirmation first; only the OK button starts deactivation, and Cancel just closes
     * the dialog.
     */
    fun deactivateAccountClicked() {

        val resources = activityPresenter.activity.resources

        AlertDialog.Builder(activityPresenter.activity)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.deactivate_confirmation_text))
                .setPositiveButton(resources.getString(android.R.string.ok)) { _, _ ->
                    performDeactivateAccount()
                }
                .setNegativeButton(resources.getString(android.R.string.cancel)) { _, _ ->
                }
                .create().show()
    }

    /**
     * A successful suspension ends in performLogout, since the account can no longer be used;
     * failures are handled like the profile load.
     */
    private fun performDeactivateAccount() {

        activityPresenter.showProgress()

        // Runs in a fresh CoroutineScope on Dispatchers.Default rather than GlobalScope, but the
        // result is stored in job like the others.
        job = CoroutineScope(Dispatchers.Default).launch {
            // If no user id is saved locally, an empty string is sent as the id.
            repository.suspendUserAccount(repository.getLocallySavedUserId() ?: "").also { deactivateAccountResult ->
                withContext(Dispatchers.Main) {
                    activityPresenter.hideProgress()
                    if (deactivateAccountResult.isSucceed) {
                        activityPresenter.performLogout()
                    } else {
                        // 401 means the session is no longer valid
                        if (deactivateAccountResult.errorCode == null || deactivateAccountResult.errorCode != 401)
                            activityPresenter.activity.showError(deactivateAccountResult.errorMessages!![0])
                        else
                            activityPresenter.performLogout()
                    }
                }
            }
        }
    }

    /**
     * Hands the date-of-birth and gender fields to the inherited picker-dialog setup so their
     * values come from dialogs.
     */
    fun initViews(view: View) {
        view.findViewById<EditText>(R.id.fragment_profile_dob).run { initDatePickerDialog(this) }
        view.findViewById<EditText>(R.id.fragment_profile_gender).run { initGenderDialog(this) }
    }

    /**
     * Receives the image file chosen through ProfilePictureSender and uploads it; progress is
     * shown before the launch and hidden on the main thread whatever the outcome.
     */
    private fun performSendingFile(file: File) {

        activityPresenter.showProgress()

        GlobalScope.launch {
            repository.uploadProfileImage(file).also { result ->
                withContext(Dispatchers.Main) {
                    activityPresenter.hideProgress()
                    if (result.isSucceed) {
                        // A successful upload redisplays the whole returned profile, so any
                        // unsaved edits in the form fields are overwritten by the server values.
                        // If the screen was left meanwhile, there is nothing to redisplay.
                        fragment.view?.let { displayProfileData(it, result.payload!!) }
                    } else {
                        // Here an authentication failure is read from isAuthError instead of
                        // comparing errorCode with 401.
                        if (result.isAuthError)
                            activityPresenter.performLogout()
                        else {
                            activityPresenter.activity.showError(result.errorMessages!![0])
                        }
                    }
                }
            }
        }
    }

    /**
     * Validation runs first; on failure no request is made and no progress is shown.
     */
    fun updateButtonClick() {
        if (validateFields()) {

            activityPresenter.showProgress()

            // The form is read on the main thread before the launch, so the request carries a
            // snapshot and edits made while it is in flight are not sent.
            val update = collectDataFromFields()

            job = GlobalScope.launch {
                repository.updateProfile(update).also { result ->
                    withContext(Dispatchers.Main) {
                        activityPresenter.hideProgress()
                        if (result.isSucceed) {
                            // Success only shows a toast; the fields keep the user's input and are
                            // not reloaded from the server.
                            Toast.makeText(fragment.context, R.string.profile_updated, Toast.LENGTH_SHORT).show()
                        } else {
                            if (result.isAuthError)
                                activityPresenter.performLogout()
                            else
                                activityPresenter.activity.showError(result.errorMessages!![0])
                        }
                    }
                }
            }
        } else {
            // Scrolls the form back to its top after a failed validation; requires the fragment's
            // view to exist.
            fragment.view!!.findViewById<NestedScrollView>(R.id.fragment_profile_layout).run { fullScroll(View.FOCUS_UP) }
        }
    }

    /**
     * Reads each widget as raw text with no trimming, maps the gender text back to a gender value,
     * and stores the id-card text as idCardNumber.
     */
    private fun collectDataFromFields(): UiProfileUpdate {

        val view = fragment.view!!

        val firstName = view.findViewById<EditText>(R.id.fragment_profile_first_name).run {
            text.toString()
        }
        val lastName = view.findViewById<EditText>(R.id.fragment_profile_last_name).run {
            text.toString()
        }
        val dob = view.findViewById<EditText>(R.id.fragment_profile_dob).run {
            text.toString()
        }
        val gender = view.findViewById<EditText>(R.id.fragment_profile_gender).run {
            getGenderByStringName(text.toString())
        }
        val idNumber = view.findViewById<EditText>(R.id.fragment_profile_id_card).run {
            text.toString()
        }
        val areaCode = view.findViewById<AppCompatAutoCompleteTextView>(R.id.fragment_profile_area_code).run {
            text.toString()
        }
        val mobile = view.findViewById<TextInputEditText>(R.id.fragment_profile_mobile).run {
            text.toString()
        }
        val address1 = view.findViewById<EditText>(R.id.fragment_profile_address_line_1).run {
            text.toString()
        }
        val address2 = view.findViewById<EditText>(R.id.fragment_profile_address_line_2).run {
            text.toString()
        }
        val town = view.findViewById<EditText>(R.id.fragment_profile_town).run {
            text.toString()
        }
        val state = view.findViewById<EditText>(R.id.fragment_profile_state).run {
            text.toString()
        }
        val postCode = view.findViewById<EditText>(R.id.fragment_profile_post_code).run {
            text.toString()
        }
        val country = view.findViewById<AppCompatAutoCompleteTextView>(R.id.fragment_profile_country).run {
            text.toString()
        }
        val email = view.findViewById<EditText>(R.id.fragment_profile_email).run {
            text.toString()
        }
        val enableNotifications = view.findViewById<AppCompatCheckBox>(R.id.fragment_profile_notifications_checkbox).run {
            isChecked
        }
        return UiProfileUpdate(
                firstName = firstName,
                lastName = lastName,
                dob = dob,
                gender = gender,
                email = email,
                areaCode = areaCode,
                mobile = mobile,
                enableNotification = enableNotifications,
                address1 = address1,
                address2 = address2,
                town = town,
                state = state,
                postCode = postCode,
                country = country,
                idCardNumber = idNumber
        )
    }

    /**
     * Every check runs without returning early, so all invalid fields get their error at once;
     * result starts true and any failing check sets it false.
     */
    private fun validateFields(): Boolean {

        val view = fragment.view!!

        var result = true

        // Required: first name, last name, area code and mobile must be non-empty; gender, id card
        // and address fields are not checked.
        view.findViewById<EditText>(R.id.fragment_profile_first_name).run {
            if (text.toString().isEmpty()) {
                result = false
                view.findViewById<TextInputLayout>(R.id.fragment_profile_first_name_layout).run {
                    error = getResString(R.string.this_field_is_required)
                }
            }
        }

        view.findViewById<EditText>(R.id.fragment_profile_last_name).run {
            if (text.toString().isEmpty()) {
                result = false
                view.findViewById<TextInputLayout>(R.id.fragment_profile_last_name_layout).run {
                    error = getResString(R.string.this_field_is_required)
                }
            }
        }

        view.findViewById<EditText>(R.id.fragment_profile_email).run {
            // Only the presence of "@" is checked, e.g. "a@" passes while "abc" and an empty field
            // fail with the invalid-email message.
            if (text.toString().isEmpty() || !text.toString().contains("@")) {
                result = false
                view.findViewById<TextInputLayout>(R.id.fragment_profile_email_layout).run {
                    error = getResString(R.string.error_invalid_email)
                }
            }
        }

        view.findViewById<AppCompatAutoCompleteTextView>(R.id.fragment_profile_area_code).run {
            if (text.toString().isEmpty()) {
                result = false
                view.findViewById<TextInputLayout>(R.id.fragment_profile_area_code_layout).run {
                    error = getResString(R.string.this_field_is_required)
                }
            }
        }

        view.findViewById<TextInputEditText>(R.id.fragment_profile_mobile).run {
            if (text.toString().isEmpty()) {
                result = false
                view.findViewById<TextInputLayout>(R.id.fragment_profile_mobile_layout).run {
                    error = getResString(R.string.this_field_is_required)
                }
            }
        }

        view.findViewById<EditText>(R.id.fragment_profile_dob).run {
            try {
                // Empty or unparsable text throws ParseException and marks the field with the
                // required-field message; SimpleDateFormat is lenient by default and parse(String)
                // may stop before the end of the text, so out-of-range parts or trailing
                // characters can still pass.
                val formatter = SimpleDateFormat(DATE_FORMAT_PATTERN)
                formatter.parse(text.toString())
            } catch (ignore: ParseException) {
                result = false
                view.findViewById<TextInputLayout>(R.id.fragment_profile_dob_layout).run {
                    error = getResString(R.string.this_field_is_required)
                }
            }
        }
        return result
    }

    /**
     * Pairs seven edit texts with their TextInputLayouts and passes them to the inherited overload
     * of the same name; the gender pair is included even though validateFields never flags gender.
     */
    fun initViewsToRemoveErrorsAfterTextChanged(view: View) {
        initViewsToRemoveErrorsAfterTextChanged(
                arrayListOf(
                        TextInputLayoutToEditText(
                                editText = view.findViewById(R.id.fragment_profile_first_name),
                                textInputLayout = view.findViewById(R.id.fragment_profile_first_name_layout)
                        ),
                        TextInputLayoutToEditText(
                                editText = view.findViewById(R.id.fragment_profile_last_name),
                                textInputLayout = view.findViewById(R.id.fragment_profile_last_name_layout)
                        ),
                        TextInputLayoutToEditText(
                                editText = view.findViewById(R.id.fragment_profile_dob),
                                textInputLayout = view.findViewById(R.id.fragment_profile_dob_layout)
                        ),
                        TextInputLayoutToEditText(
                                editText = view.findViewById(R.id.fragment_profile_gender),
                                textInputLayout = view.findViewById(R.id.fragment_profile_gender_layout)
                        ),
                        TextInputLayoutToEditText(
                                editText = view.findViewById(R.id.fragment_profile_area_code),
                                textInputLayout = view.findViewById(R.id.fragment_profile_area_code_layout)
                        ),
                        TextInputLayoutToEditText(
                                editText = view.findViewById(R.id.fragment_profile_mobile),
                                textInputLayout = view.findViewById(R.id.fragment_profile_mobile_layout)
                        ),
                        TextInputLayoutToEditText(
                                editText = view.findViewById(R.id.fragment_profile_email),
                                textInputLayout = view.findViewById(R.id.fragment_profile_email_layout)
                        )
                )
        )
    }

    /**
     * ProfilePictureSender gets the root view, the activity and a callback; the chosen file is
     * routed to performSendingFile, and the fragment's view must exist when the button is clicked.
     */
    fun addPhotoClicked() {
        ProfilePictureSender(fragment.view!!, activityPresenter.activity) { file: File ->
            performSendingFile(file)
        }.addPhotoButtonClicked()
    }
}
