package mt.think.whitelabelapp.utils.offline_utils

import android.app.Activity
import android.content.IntentFilter
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * Registers a receiver for connectivity changes on the activity; the caller unregisters it.
     */
    fun listenNetworkStateChanges(activity: Activity): NetworkStateChangesReceiver {
        val receiver = NetworkStateChangesReceiver(activity)
        activity.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        return receiver
    }

    fun unregisterReceiver(activity: Activity, receiver: NetworkStateChangesReceiver) {
        activity.unregisterReceiver(receiver)
    }
}
