// Stands in for Firebase Instance ID (firebase-iid), whose tokens come from Google's FCM servers through the Google Play
// services app, which no machine here has. It hands out the current token of the FirebaseMessaging stand-in.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(FirebaseMessaging.currentToken()))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}

class InstanceIdResult internal constructor(val token: String)
