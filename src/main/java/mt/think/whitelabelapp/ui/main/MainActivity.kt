package mt.think.whitelabelapp.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.utils.WhitelabelCustomNavigationUI
import mt.think.whitelabelapp.utils.offline_utils.NetworkStateChangesReceiver
import mt.think.whitelabelapp.utils.offline_utils.NetworkUtils

class MainActivity : BaseActivity<MainActivityPresenter>() {
    private lateinit var receiver: NetworkStateChangesReceiver
    override var presenter : MainActivityPresenter =MainActivityPresenter(this,WhiteLabelRepository(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The nav host is looked up after setContentView, because it is only findable once the
        // layout is inflated.
        val navController = Navigation.findNavController(this,R.id.nav_host_fragment)
        WhitelabelCustomNavigationUI(presenter).setupWithNavController(
            findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation),
            navController
        )
        // Notification extras are read only on creation, not on later resumes. A notification's
        // deep link hands them to the destination it opened as arguments.
        presenter.showProperScreen(navController.currentBackStackEntry?.arguments ?: intent.extras)
    }


    /**
     * this is to hide the progress
     */
    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.activity_main_progress).visibility=View.INVISIBLE

    }

    /**
     * this is to show the progress
     */
    override fun showProgress() {
        // A notification's deep link opens its screen while this layout is still being inflated,
        // when the progress bar can't be found yet.
        findViewById<ProgressBar>(R.id.activity_main_progress)?.visibility=View.VISIBLE
    }

    override fun onResume() {
        super.onResume()

        // A new receiver is registered on every resume and unregistered on pause, so network
        // changes are watched only while this screen is in the foreground.
        receiver=NetworkUtils.listenNetworkStateChanges(this)

    }

    override fun onPause() {
        super.onPause()
        NetworkUtils.unregisterReceiver(this,receiver)
    }

}
