/*
 * Shows the single-franchise location screen. onCreateView inflates the view, creates the
 * presenter, has it load data into that view, and sends taps on the current-location button to it.
 * onPause tells the presenter before the base class pauses.
 */
package mt.think.whitelabelapp.ui.main.screen_location_single_franchaise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class LocationSingleFranchaiseFragment : BaseFragment<LocationSingleFranchaisePresenter>() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_screen_location_single_franchaise, container, false)
        // The presenter is made here, so every new view comes with a new presenter.
        presenter = LocationSingleFranchaisePresenter(this)

        presenter.loadAndDisplayData(view)
        view.findViewById<ImageView>(R.id.fragment_map_single_current_location).setOnClickListener {
            presenter.currentLocationClicked()
        }

        return view
    }

    override fun onPause() {
        // The presenter is notified before super.onPause runs.
        presenter.onPause()
        super.onPause()
    }

}
