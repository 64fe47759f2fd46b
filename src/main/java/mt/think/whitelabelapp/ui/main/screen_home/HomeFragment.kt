/*
 * Shows the home screen by inflating its layout and keeping the created view, then, once the
 * activity exists, handing that view to a new HomePresenter. The presenter checks token refresh
 * timing and app version, loads data, and opens the profile page when the profile image is tapped.
 */
package mt.think.whitelabelapp.ui.main.screen_home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.siyamed.shapeimageview.RoundedImageView

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.whitelabelapp.R

class HomeFragment : BaseFragment<HomePresenter>() {

    /**
     * Set in onViewCreated, which the fragment lifecycle runs before onActivityCreated; because it
     * is lateinit, reading it earlier throws.
     */
    private lateinit var tempView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(mt.think.whitelabelapp.R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tempView = view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A new presenter is built each time the activity is created, before any of the presenter
        // calls below.
        presenter = HomePresenter(this)
        presenter.checkTimeForTokenRefresh()
        presenter.checkAppVersion(tempView)
        presenter.loadAndDisplayData(tempView)
        tempView.findViewById<RoundedImageView>(mt.think.whitelabelapp.R.id.fragment_home_profile_img)
                .setOnClickListener { presenter.showProfilePage() }
    }

}
