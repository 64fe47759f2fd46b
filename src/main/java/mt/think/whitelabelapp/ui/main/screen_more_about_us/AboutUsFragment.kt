/*
 * Builds the about-us screen. After inflating its layout, it creates the presenter, starts loading
 * the text and fills in the version label. It then wires two image views to presenter handlers for
 * going back and for opening an external page. The presenter is set first because every later step
 * uses it.
 */
package mt.think.whitelabelapp.ui.main.screen_more_about_us

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class AboutUsFragment: BaseFragment<AboutUsPresenter>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_about_us,container,false)
        presenter = AboutUsPresenter(this)
        presenter.loadAndDisplayData(view)
        presenter.displayVersionName(view)
        view.findViewById<ImageView>(R.id.fragment_about_us_back).setOnClickListener { presenter.backToPrevScreen() }
        view.findViewById<ImageView>(R.id.screen_about_us_build_on).setOnClickListener { presenter.buildOnClicked() }
        return view
    }
}
