/*
 * Hosts the locations screen: it inflates the layout, hands that view to a new LocationsPresenter
 * to load and show data, sends taps on the current-location button to the presenter, and tells the
 * presenter when the fragment pauses.
 */
package mt.think.whitelabelapp.ui.main.screen_locations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class LocationsFragment : BaseFragment<LocationsPresenter>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_locations, container, false)

        // A new presenter is made each time the view is created, and it must be set before the
        // click listener below can fire.
        presenter = LocationsPresenter(this)
        presenter.loadAndDisplayData(view)

        view.findViewById<ImageView>(R.id.fragment_map_current_location)
            .setOnClickListener { presenter.currentLocationClicked() }

        return view
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }
}
