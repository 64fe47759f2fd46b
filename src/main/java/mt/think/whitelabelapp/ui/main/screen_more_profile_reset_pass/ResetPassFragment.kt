/*
 * Inflates the reset-password screen and sends its button clicks to a ResetPassPresenter, which
 * reads and checks the password fields from this fragment's view.
 */
package mt.think.whitelabelapp.ui.main.screen_more_profile_reset_pass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class ResetPassFragment : BaseFragment<ResetPassPresenter>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.fragment_reset_pass, container, false)
        // A new presenter is made each time the view is created, before the click listener below
        // calls it.
        presenter = ResetPassPresenter(this)

        layout.findViewById<Button>(R.id.fragment_reset_pass_btn).setOnClickListener { presenter.resetPassClicked() }

        return layout
    }
}
