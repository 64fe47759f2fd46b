/*
 * Inflates the alerts screen, gives it a new presenter that loads the alerts into the inflated
 * view, and sends back-icon clicks to that presenter.
 */
package mt.think.whitelabelapp.ui.main.screen_more_alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class AlertsFragment: BaseFragment<AlertsPresenter>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_alerts, container, false)

        presenter = AlertsPresenter(
            this
        )
        // Loading runs in a background coroutine, so the view is returned before the list is
        // filled.
        presenter.loadAndDisplayData(view)

        view.findViewById<ImageView>(R.id.fragment_alerts_back).setOnClickListener {
            presenter.backToPrevScreen()
        }

        return view
    }
}
