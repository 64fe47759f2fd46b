// Stands in for FirebaseMessaging, the FCM token service of firebase-messaging: its tokens come from Google's FCM servers
// through the Google Play services app, which no machine here has. Compiled instead of the real FirebaseMessaging classes;
// the rest of firebase-messaging (FirebaseMessagingService, RemoteMessage, notifications) is the real library.
// As on a device, there is one current token, made at random when first asked for; deleteToken() drops it, so the next is new.
package com.google.firebase.messaging

import com.google.android.datatransport.TransportFactory
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() = Tasks.forResult(currentToken())

    fun deleteToken(): Task<Void> {
        synchronized(FirebaseMessaging) { current = null }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()
        private var current: String? = null

        @JvmStatic
        fun getInstance() = instance

        /** Read by the real MessagingAnalytics: no analytics transport here, so it exports nothing. */
        @JvmStatic
        fun getTransportFactory(): TransportFactory? = null

        /** The token that both this and the FirebaseInstanceId stand-in hand out. */
        @Synchronized
        internal fun currentToken(): String = current ?: UUID.randomUUID().toString().also { current = it }
    }
}
