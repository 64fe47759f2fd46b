/*
 * Shows the user's saved details while the device is offline; OfflinePresenter fills them in once,
 * at creation. A network-state receiver is registered on every resume and unregistered on every
 * pause, so it listens only while the screen is in the foreground.
 */
package mt.think.whitelabelapp.ui.offline

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.utils.offline_utils.NetworkStateChangesReceiver
import mt.think.whitelabelapp.utils.offline_utils.NetworkUtils

class OfflineActivity : AppCompatActivity() {
    private lateinit var receiver: NetworkStateChangesReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)
        OfflinePresenter(this).displayInfo()
    }

    override fun onResume() {
        super.onResume()
        receiver = NetworkUtils.listenNetworkStateChanges(this)
    }

    override fun onPause() {
        super.onPause()
        // receiver is already set here, since onResume always runs before onPause.
        NetworkUtils.unregisterReceiver(this, receiver)
    }

}
