/*
 * Shows the terms screen. Once the layout is inflated, it creates a TermsPresenter, has it fill
 * that layout, and sends back-button taps to the presenter.
 */
package mt.think.whitelabelapp.ui.main.screen_more_terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class TermFragment : BaseFragment<TermsPresenter>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_term, container, false)
        // The presenter must exist before the next call. It gets the freshly inflated view
        // directly, because the fragment has not returned its view yet.
        presenter = TermsPresenter(this)
        presenter.loadAndDisplayData(view)
        view.findViewById<ImageView>(R.id.fragment_terms_back).setOnClickListener {
            presenter.backToPrevScreen()
        }

        return view
    }
}
