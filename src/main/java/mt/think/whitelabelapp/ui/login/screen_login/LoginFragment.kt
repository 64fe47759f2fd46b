/*
 * Builds the sign-in screen from its layout and sends each user action to a LoginPresenter that it
 * creates here. Order matters: the presenter is created first, then asked to check the required
 * app version against the inflated view. Next, one shared focus listener from the presenter is
 * attached to both input fields, and the three clickable controls are wired to presenter methods.
 * Field text is read only when sign-in is clicked.
 */
package mt.think.whitelabelapp.ui.login.screen_login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class LoginFragment : BaseFragment<LoginPresenter>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_login, container, false)

        // Must run before any presenter call below. The presenter constructor reads the
        // fragment's activity, so the fragment must already be attached.
        presenter = LoginPresenter(this)

        // Returns at once, since the check runs in a coroutine. Link visibility may change and a
        // dialog may appear after this method has returned the view.
        presenter.checkAppVersion(view)


        val tvEmail = view.findViewById<EditText>(R.id.fragment_signin_email)
        val tvPass = view.findViewById<EditText>(R.id.fragment_signin_password)
        val logoView = view.findViewById<ImageView>(R.id.fragment_signin_logo)

        // A single listener instance serves both fields. Because it checks both fields' focus
        // itself, the view argument it receives does not affect the outcome.
        val listener = presenter.getEditTextsFocusChangeListener(tvEmail, tvPass, logoView)


        view.findViewById<EditText>(R.id.fragment_signin_email).onFocusChangeListener = listener
        view.findViewById<EditText>(R.id.fragment_signin_password).onFocusChangeListener =
            listener

        // registration link button
        view.findViewById<TextView>(R.id.fragment_signin_to_sign_up).setOnClickListener {
            presenter.onToSignUpClicked()
        }

        // forgot password link button
        view.findViewById<TextView>(R.id.fragment_signin_forgot_pass_tv).setOnClickListener {
            presenter.onToForgotPassClicked()
        }

        // sign in button
        view.findViewById<Button>(R.id.fragment_signin_signin_button).setOnClickListener {
            // The fields are found again at click time, so the text passed is whatever the user
            // has typed by then.
            presenter.signInClicked(
                view.findViewById(R.id.fragment_signin_email),
                view.findViewById(R.id.fragment_signin_password)
            )
        }

        return view
    }


}
