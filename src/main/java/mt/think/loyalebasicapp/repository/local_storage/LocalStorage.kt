/*
 * Keeps app session data in one private SharedPreferences file reached through the given activity.
 * Login data and the user id and auth token pair are stored as Gson JSON strings, while the
 * notification token, date, night mode state, locale and offline data are stored as plain values.
 * Each getter reopens the same file by name, so a setter and its matching getter share only the
 * key constant between them. clearAllLocalData wipes every key in that file at once.
 */
package mt.think.loyalebasicapp.repository.local_storage

import android.app.Activity
import android.content.Context

import com.google.gson.Gson

import mt.think.loyalebasicapp.repository.models.SavedLoginDataModel
import mt.think.loyalebasicapp.repository.models.UserIdAuthTokenLocalStorageDataModel

/**
 * All keys below live in this one file, so renaming it would leave values saved under the old name
 * unread.
 */
internal const val SHARED_PREF = "sharedPreferenses"
internal const val KEY_USER_LOGIN = "keyUserLoginPass"
internal const val KEY_AUTH_TOKEN_USER_ID = "keyAuthToken"
internal const val KEY_DATE = "keyDate"
internal const val KEY_NOTIFICATION_TOKEN = "keyNotificationToken"
internal const val KEY_NIGHTMODE_STATE = "keyNightmodeState"
internal const val KEY_LOCALE = "keyLocale"
internal const val KEY_OFFLINE_DATA = "keyOfflineData"

open class LocalStorage(val activity: Activity) {

    /**
     * Returns an empty string, never null, when nothing was saved, so an unset token looks the
     * same as a saved empty one.
     */
    fun getSavedNotificationToken(): String =
        activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            .getString(KEY_NOTIFICATION_TOKEN, "") ?: ""


    fun saveNotificationToken(notificationsToken: String) {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            ?.edit()
        editor?.putString(KEY_NOTIFICATION_TOKEN, notificationsToken)
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so an immediate getter call already sees the new value.
        editor?.apply()
    }


    fun clearAllLocalData() {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            ?.edit()

        // Removes every key in the file, including the notification token, locale, night mode and
        // offline data, not only the login data.
        editor?.clear()
        editor?.apply()
    }


    fun saveUserIdAndAuthToken(userData: UserIdAuthTokenLocalStorageDataModel) {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            ?.edit()

        // The whole model becomes one JSON string under a single key, so userId and authToken are
        // always replaced together.
        editor?.putString(KEY_AUTH_TOKEN_USER_ID, Gson().toJson(userData))
        editor?.apply()
    }


    /**
     * Returns null only when nothing was saved; the stored string is expected to be the JSON
     * written by saveUserIdAndAuthToken.
     */
    fun getSavedTokenUserId(): UserIdAuthTokenLocalStorageDataModel? {
        val savedUserIdAuthToken = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            .getString(KEY_AUTH_TOKEN_USER_ID, null)

        return if (savedUserIdAuthToken != null) {
            Gson().fromJson(savedUserIdAuthToken, UserIdAuthTokenLocalStorageDataModel::class.java)
        } else {
            null
        }
    }


    /**
     * Same scheme as getSavedTokenUserId, reading back the JSON written by saveUserLoginData.
     */
    fun getSavedUser(): SavedLoginDataModel? {
        val savedUserLogin = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            .getString(KEY_USER_LOGIN, null)

        return if (savedUserLogin != null) {
            Gson().fromJson(savedUserLogin, SavedLoginDataModel::class.java)
        } else {
            null
        }
    }


    fun saveUserLoginData(loginData: SavedLoginDataModel) {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            ?.edit()
        editor?.putString(KEY_USER_LOGIN, Gson().toJson(loginData))
        editor?.apply()
    }


    /**
     * Returns 0 when no date was saved, so 0 also means "never saved".
     */
    fun getSavedDate(): Long =
        activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getLong(KEY_DATE, 0L)


    fun saveDate(dateInMillis: Long) {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
            ?.edit()

        editor?.putLong(KEY_DATE, dateInMillis)
        editor?.apply()
    }


    fun saveNightmodeState(nightModeState: Int) {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)?.edit()

        editor?.putInt(KEY_NIGHTMODE_STATE, nightModeState)
        editor?.apply()
    }


    /**
     * Returns -1 when no state has been saved.
     */
    fun getNightmodeState(): Int =
        activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getInt(KEY_NIGHTMODE_STATE, -1)


    fun saveLocaleStr(localeStr: String) {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)?.edit()

        editor?.putString(KEY_LOCALE, localeStr)
        editor?.apply()
    }


    /**
     * Returns null when no locale has been saved.
     */
    fun getLocaleStr(): String? =
        activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getString(KEY_LOCALE, null)


    /**
     * The string is stored as given, with no parsing or JSON conversion.
     */
    fun saveOfflineData(offlineData: String) {
        val editor = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)?.edit()

        editor?.putString(KEY_OFFLINE_DATA, offlineData)
        editor?.apply()
    }


    /**
     * Returns null when nothing has been saved for the offline screen.
     */
    fun getOfflineData(): String? =
        activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getString(KEY_OFFLINE_DATA, null)

}
