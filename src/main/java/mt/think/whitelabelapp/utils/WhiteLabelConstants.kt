/*
 * Shared constants for the notification channel id, the location permission request code, the
 * scheme id, the API base URL and the store link.
 */
package mt.think.whitelabelapp.utils

const val WHITELABEL_NOTIFICATION_CHANNEL_ID_MAIN = "main_channel_id"
const val REQUEST_CODE_PERMISSION_LOCATION = 32
const val WHITE_LABEL_SCHEME_ID = "YOUR_SCHEME_ID"
const val BASE_URL = "https://api.loyalty.example/"
const val LINK_PLAYMARKET = "https://play.google.com/store/apps/details?id=com.example.app"
