/*
 * Builds the profile screen from R.layout.fragment_profile and hands all behaviour to a
 * ProfilePresenter made for this fragment. The presenter is given the inflated view to fill and
 * set up. It then receives each click from the reset-password, deactivate-account, add-photo, back
 * and update controls.
 */
package mt.think.whitelabelapp.ui.main.screen_more_profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentV2
import mt.think.whitelabelapp.R

class ProfileFragment : BaseFragmentV2<ProfilePresenter>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        /* Inflate the layout for this fragment */
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        /* Create presenter */
        presenter = ProfilePresenter(this)
        // The presenter must be assigned on the line above before this call. Data loading starts
        // before initViews, and both work on the same inflated view, which is not yet attached to
        // the container.
        presenter.loadAndDisplayData(view)

        /* Init views */
        presenter.initViews(view)

        // Each lookup expects the id to exist in fragment_profile. If it is missing, findViewById
        // returns null and setting the listener throws.
        view.findViewById<LinearLayout>(R.id.screen_reset_pass).setOnClickListener {
            presenter.resetPassClicked()
        }

        view.findViewById<LinearLayout>(R.id.screen_deactivate_acc).setOnClickListener {
            presenter.deactivateAccountClicked()
        }

        /* Init button to add photo */
        view.findViewById<ImageView>(R.id.fragment_profile_add_photo).setOnClickListener {
            presenter.addPhotoClicked()
        }

        /* Init back button */
        view.findViewById<ImageView>(R.id.fragment_profile_back).setOnClickListener {
            presenter.backToPrevScreen()
        }

        /* Init update button */
        view.findViewById<TextView>(R.id.fragment_profile_update).setOnClickListener {
            presenter.updateButtonClick()
        }

        presenter.initViewsToRemoveErrorsAfterTextChanged(view)

        return view
    }
}
