/*
 * Builds the registration screen by inflating its layout and handing data loading, navigation,
 * sign-up and error clearing to a RegistrationPresenter created for this fragment.
 */
package mt.think.whitelabelapp.ui.login.screen_registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentV2
import mt.think.whitelabelapp.R

class RegistrationFragment : BaseFragmentV2<RegistrationPresenter>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_registration, container, false)

        // The presenter must be assigned before any call below, since each call uses !! and would
        // throw if presenter were still null.
        presenter = RegistrationPresenter(this)
        presenter!!.loadAndDisplayData(view)

        view.findViewById<ImageView>(R.id.fragment_registration_back).setOnClickListener { presenter!!.backToPrevScreen() }
        view.findViewById<Button>(R.id.fragment_registration_signup).setOnClickListener { presenter!!.signUpPressed() }

        // Gets the same inflated view that loadAndDisplayData received, before the view is
        // returned.
        presenter!!.initViewsToRemoveErrorsAfterTextChanged(view)

        return view
    }
}
