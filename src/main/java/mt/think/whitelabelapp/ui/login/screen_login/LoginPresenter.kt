/*
 * Backs the sign-in screen and takes the activity presenter and repository from the hosting
 * LoginActivity. It shrinks the layout while either input field has focus and checks a
 * required-version value fetched from the repository. It also turns clicks into navigation or a
 * call to the base class performLogin. The version check runs on a background coroutine, kept in
 * job, and switches to the main thread before touching views or dialogs. showScreenAfterLogin
 * overrides the base hook by opening the main activity through the activity presenter.
 */
package mt.think.whitelabelapp.ui.login.screen_login

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.ui.BasicLoginFragmentPresenter
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.login.LoginActivityPresenter
import mt.think.whitelabelapp.utils.openLink

class LoginPresenter(fragment: LoginFragment) :
    BasicLoginFragmentPresenter(fragment) {

    /**
     * Requires the fragment to be attached to a LoginActivity. The !! throws if activity is null,
     * and the cast throws if the host is another activity type.
     */
    override val activityPresenter: LoginActivityPresenter =
        (fragment.activity!! as LoginActivity).presenter


    /**
     * Throws ClassCastException if the activity presenter holds a different repository type.
     */
    override val repository: WhiteLabelRepository =
        activityPresenter.repository as WhiteLabelRepository


    fun getEditTextsFocusChangeListener(
        etEmail: EditText, etPassword: EditText, logoView: ImageView
    ): View.OnFocusChangeListener {
        return object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                // Checks both fields instead of the hasFocus argument, so the full layout returns
                // only when neither field holds focus.
                if (!etEmail.hasFocus() && !etPassword.hasFocus()) {
                    val imm: InputMethodManager = fragment.context!!
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Dismisses the soft keyboard once neither field is being edited.
                    imm.hideSoftInputFromWindow(fragment.view!!.windowToken, 0)

                    val set = ConstraintSet()
                    // The fragment's root view must be a ConstraintLayout, or this cast throws.
                    set.clone(fragment.view!! as ConstraintLayout)
                    set.connect(
                        R.id.fragment_login_data_holder,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    set.applyTo(fragment.view!! as ConstraintLayout)

                    logoView.visibility = View.VISIBLE

                } else {
                    val set = ConstraintSet()
                    set.clone(fragment.view!! as ConstraintLayout)
                    // Removing the bottom constraint lets the data holder move up. Setting the
                    // logo to GONE also frees the space the logo took.
                    set.clear(R.id.fragment_login_data_holder, ConstraintSet.BOTTOM)
                    set.applyTo(fragment.view!! as ConstraintLayout)
                    logoView.visibility = View.GONE
                }
            }
        }

    }


    fun checkAppVersion(view: View) {

        // The scope is not tied to the fragment lifecycle; only the stored job reference is kept.
        job = CoroutineScope(Dispatchers.Default).launch {
            val response = repository.getAdditionalSchemeFields("Android:RequiredVersion")

            withContext(Dispatchers.Main) {
                if (response.isSucceed()) {
                    val vers = response.payload

                    // A missing payload, a missing value or non-numeric text all become 0, which
                    // never triggers the prompt. For example, "7" gives 7 > 6 and shows the
                    // dialog, while "6" or "abc" do not.
                    if ((vers?.value?.toIntOrNull() ?: 0) > 6 ) {

                        view.findViewById<Button>(R.id.fragment_signin_signin_button).visibility =
                            View.VISIBLE
                        view.findViewById<TextView>(R.id.fragment_signin_forgot_pass_tv).visibility =
                            View.GONE
                        view.findViewById<TextView>(R.id.fragment_signin_to_sign_up).visibility =
                            View.GONE

                        // The dialog cannot be dismissed, and its button calls openLink on the
                        // hosting activity.
                        activityPresenter.activity.showNotCancelableDialogWith(
                            "App update is required",
                            "You are running an old version of app",
                            "Update"
                        )
                        {
                            openLink(
                                "https://play.google.com/store/apps/details?id=io.loyale.one80",
                                activityPresenter.activity
                            )
                        }
                    }
                } else {
                    // Internal backend errors are not shown to the user. Other errors show only
                    // the first message, and !! throws if errorMessages is null.
                    if (!response.isInternalBackendError()) {
                        activityPresenter.activity.showError(response.errorMessages!![0])
                    }
                }
            }
        }
    }


    fun onToSignUpClicked() {
        navigator.navigate(R.id.action_loginFragment_to_registrationFragment)
    }

    fun onToForgotPassClicked() {
        navigator.navigate(R.id.action_loginFragment_to_forgotPassFragment)
    }


    /**
     * Passes the raw text to performLogin, with no trimming or checks done here.
     */
    fun signInClicked(tvEmail: EditText, tvPass: EditText) {
        performLogin(tvEmail.text.toString(), tvPass.text.toString())
    }


    override fun showScreenAfterLogin() {
        activityPresenter.showMainActivity()
    }
}
