/*
 * Builds the statement screen. It inflates the layout, creates the presenter, starts loading the
 * transactions into the inflated view and wires the back button to the presenter.
 */
package mt.think.whitelabelapp.ui.main.screen_more_statement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class StatementFragment : BaseFragment<StatementPresenter>() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var mainView = inflater.inflate(R.layout.fragment_statement, container, false)

        // presenter
        presenter = StatementPresenter(this)

        // The presenter must be assigned before this call. The root view is passed in because the
        // RecyclerView is looked up on it only after the fetch completes.
        presenter.loadAndDisplayData(mainView)

        // click listeners
        mainView.findViewById<ImageView>(R.id.fragment_statement_back).setOnClickListener {
            presenter.backToPrevScreen()
        }

        return mainView
    }
}
