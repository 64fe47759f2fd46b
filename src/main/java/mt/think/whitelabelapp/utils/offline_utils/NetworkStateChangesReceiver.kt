package mt.think.whitelabelapp.utils.offline_utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import mt.think.loyalebasicapp.repository.network.network_utils.isConnectedToInternet
import mt.think.whitelabelapp.ui.offline.OfflineActivity

/**
 * On the offline screen a restored connection closes it, back to the app; on any other screen a
 * lost connection opens the offline screen.
 */
class NetworkStateChangesReceiver(private val activity: Activity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val isConnected = isConnectedToInternet(context)
        if (activity is OfflineActivity) {
            if (isConnected) activity.finish()
        } else if (!isConnected) {
            activity.startActivity(Intent(activity, OfflineActivity::class.java))
        }
    }
}
