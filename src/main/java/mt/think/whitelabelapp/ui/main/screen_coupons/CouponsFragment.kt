/*
 * Builds the coupons screen: it inflates the layout, creates the presenter, has the presenter fill
 * the view, and sends profile-image taps to the presenter.
 */
package mt.think.whitelabelapp.ui.main.screen_coupons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_coupons.view.*

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class CouponsFragment : BaseFragment<CouponsPresenter>(){
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view = inflater.inflate(R.layout.fragment_coupons,container,false)
            // The presenter must exist before loadAndDisplayData runs; that call fills the view
            // asynchronously, so the view is returned before the data arrives.
            presenter = CouponsPresenter(this)
            presenter.loadAndDisplayData(view)
            view.fragment_coupons_profile_img.setOnClickListener { presenter.showProfile() }
            return view
        }
}
