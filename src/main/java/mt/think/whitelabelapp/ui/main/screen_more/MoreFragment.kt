/*
 * Inflates the more-menu layout, creates its presenter, and has the presenter load data and bind
 * clicks on that view before returning it.
 */
package mt.think.whitelabelapp.ui.main.screen_more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class MoreFragment: BaseFragment<MorePresenter>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_more,container,false)
        // The presenter must be assigned before the two calls below, which both use it.
        presenter = MorePresenter(this)
        presenter.loadAndDisplayData(view)
        presenter.initClicks(view)
        return view
    }
}
