/*
 * The forgot-password screen inflates its layout, creates a ForgotPassPresenter and forwards
 * clicks on the send and back buttons to it.
 */
package mt.think.whitelabelapp.ui.login.screen_forgot_pass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_forgot_pass.view.*
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class ForgotPassFragment : BaseFragment<ForgotPassPresenter>() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(
                R.layout.fragment_forgot_pass,
                container,
                false)

        // The presenter is set before the listeners are attached, and a new one is made each time
        // the view is recreated.
        presenter = ForgotPassPresenter(this)


        view.fragment_forgot_pass_send_button.setOnClickListener {
            // The email is passed exactly as typed, untrimmed and possibly empty, together with
            // the root view.
            presenter.performRestorePassWithSucceedDialog(
                    view.fragment_forgot_pass_email.text.toString(),
                    view
            )
        }

        view.fragment_forgot_pass_back.setOnClickListener { presenter.backToPrevScreen() }

        return view
    }
}
