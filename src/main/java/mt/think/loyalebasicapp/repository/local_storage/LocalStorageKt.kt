package mt.think.loyalebasicapp.repository.local_storage

/**
 * These strings are the on-disk names. Renaming one leaves data saved under the old name
 * unreadable.
 */
internal const val SHARED_PREF = "sharedPreferenses"
internal const val KEY_USER_LOGIN = "keyUserLoginPass"
internal const val KEY_AUTH_TOKEN_USER_ID = "keyAuthToken"
internal const val KEY_DATE = "keyDate"
internal const val KEY_NOTIFICATION_TOKEN = "keyNotificationToken"
internal const val KEY_NIGHTMODE_STATE = "keyNightmodeState"
internal const val KEY_LOCALE = "keyLocale"
internal const val KEY_OFFLINE_DATA = "keyOfflineData"
