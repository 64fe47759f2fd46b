/*
 * Turns each Firebase Cloud Messaging message into a system notification whose tap opens
 * MainActivity's navigation graph. onMessageReceived takes the title and body and hands them, with
 * the data payload, to sendNotification. sendNotification picks the destination and arguments from
 * the payload and wraps them in a deep-link PendingIntent. It then makes sure the notification
 * channel exists on Android O and later, and posts the notification.
 */
package mt.think.whitelabelapp.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import mt.think.loyalebasicapp.utils.NotificationsDestinations
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.ui.main.MainActivity

class WhitelabelFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data-only messages have no notification part, so their title and body become empty
        // strings.
        val notificationTitle = remoteMessage.notification?.title ?: ""
        val notificationBody = remoteMessage.notification?.body ?: ""
        sendNotification(notificationTitle, notificationBody, remoteMessage.data)
    }

    private fun sendNotification(title: String, messageBody: String, remoteMessageData: MutableMap<String, String>) {
        val bundle = Bundle()
        // "type" picks the screen to open; it and, for known types, the "id" entry (empty if
        // absent) are passed as arguments, the keys MainActivity reads. A missing or unknown type
        // opens home.
        bundle.putString("type", remoteMessageData["type"])
        val destination: Int = when (remoteMessageData["type"]) {
            NotificationsDestinations.ALERTS.textValue -> {
                val extraValue = remoteMessageData["id"] ?: ""
                bundle.putString("id", extraValue)
                R.id.alertsFragment
            } NotificationsDestinations.TRANSACTIONS.textValue -> {
                val extraValue = remoteMessageData["id"] ?: ""
                bundle.putString("id", extraValue)
                R.id.homeFragment
            } NotificationsDestinations.REWARDS.textValue -> {
                val extraValue = remoteMessageData["id"] ?: ""
                bundle.putString("id", extraValue)
                R.id.couponsFragment
            } else -> {
                R.id.homeFragment
            }
        }
        val pendingIntent = NavDeepLinkBuilder(this)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.navigation_main)
            .setDestination(destination)
            .setArguments(bundle)
            .createPendingIntent()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from Android O. Calling this on every message is
        // allowed, because Android reuses an existing channel with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                WHITELABEL_NOTIFICATION_CHANNEL_ID_MAIN,
                "Main channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The channel id is passed on every Android version; versions before O ignore it.
        val notificationBuilder = NotificationCompat.Builder(this, WHITELABEL_NOTIFICATION_CHANNEL_ID_MAIN)
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentTitle(title)
            .setColor(applicationContext.resources.getColor(R.color.colorAccent))
            .setContentText(messageBody)
            .setContentIntent(pendingIntent)
        // With the fixed id 0, each new notification replaces the previous one if it is still
        // shown.
        notificationManager.notify(0, notificationBuilder.build())
    }


}
