/*
 * Connects the screens to the server, an in-memory cache and device storage for one scheme.
 * Subclasses supply the cache object and the schemeId. The schemeId is sent with most server
 * calls, and each call builds a fresh ApiRequests from baseUrl and activity. Logging in stores the
 * user id, the auth token and the credentials. Calls that need a token go through
 * performWithTokenCheck, which uses a cached or stored token only if the server still accepts it,
 * otherwise logs in again with the saved credentials, otherwise returns an unauthorized error.
 * Most getters read the cache first and fall back to LocalStorage.
 */
package mt.think.loyalebasicapp.repository

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.google.firebase.iid.FirebaseInstanceId
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mt.think.loyalebasicapp.repository.local_storage.LocalStorage
import mt.think.loyalebasicapp.repository.models.LoginResponseDataModel
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.models.SavedLoginDataModel
import mt.think.loyalebasicapp.repository.models.UserIdAuthTokenLocalStorageDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiAreaCodesDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiCountryModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestChangePassDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseAddCouponDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiTown
import mt.think.loyalebasicapp.repository.models.api_models.transaction.ApiTransactionDataModel
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiProfileAdditionalField
import mt.think.loyalebasicapp.repository.network.ApiRequests
import mt.think.loyalebasicapp.ui.ui_data_models.UiChangePassDataModel

abstract class Repository<T: DataCash>(val activity: Activity, val baseUrl: String) {

    /**
     * Cache checked before LocalStorage by the getters below; the save methods write to it and to
     * storage together.
     */
    abstract val dataCash: T

    abstract val schemeId: String

    open fun shouldShowDevLabel() = false

    /**
     * The !! throws if the login request returns null. On success it starts push registration,
     * caches and persists the id and token, and stores the email and password so
     * tryToLoginWithSavedUserData can log in again later. A failed response is returned unchanged
     * and nothing is saved.
     */
    suspend fun performLogin(email: String, password: String): ResponseHolder<LoginResponseDataModel> {
        val apiRequests = ApiRequests(baseUrl, activity)
        val response = apiRequests.login(schemeId, email, password)!!

        if(response.isSucceed()){
            registerPushToken(response)
            val payload = response.payload!!
            saveUserIdAndAuthToken(payload.userId, payload.token)
            saveUserLoginData(SavedLoginDataModel(email, password))
        }
        return response
    }

    suspend fun requestRestoringPass(email: String): ResponseHolder<String> {
        return ApiRequests(baseUrl, activity).requestRestoringPass(schemeId, email)!!
    }

    suspend fun getAreasCodes(): ResponseHolder<ArrayList<ApiAreaCodesDataModel>> {
        return ApiRequests(baseUrl, activity).getAreasCodes()!!
    }

    suspend fun getCountriesList(): ResponseHolder<ArrayList<ApiCountryModel>> {
        return ApiRequests(baseUrl, activity).getCountriesList()!!
    }

    /**
     * A missing user id gives an unauthorized error without any network call. The user-scoped
     * methods below follow the same pattern.
     */
    suspend fun addCouponToUserById(couponId: String): ResponseHolder<ApiResponseAddCouponDataModel> {
        val userId = getLocallySavedUserId()
        return if(userId != null) {
            performWithTokenCheck { token ->
                ApiRequests(baseUrl, activity).addCouponToUserById(schemeId, token, userId, couponId)
            }
        } else ResponseHolder.createUnautorizeError()
    }

    /**
     * Each call costs a server round trip to validate the known token. If there is no token or it
     * is rejected, it falls back to a fresh login. Null means no usable token could be obtained.
     */
    suspend fun getUserToken(): String? {
        val authToken = getLocallySavedUserToken()
        if(authToken != null){
            if(isTokenValid(authToken)){
                return authToken
            }
        }
        return tryToLoginWithSavedUserData()
    }

    /**
     * Replaces the whole map, so an empty list leaves an empty map. If two fields share a key, the
     * later id wins.
     */
    fun extractAndSaveIdsOfAdditionalFields(additionalFields: ArrayList<ApiProfileAdditionalField>) {
        val map = HashMap<String, String>()
        for(additionalField in additionalFields){
            map[additionalField.key] = additionalField.id
        }
        dataCash.additionalFieldKeyToIdMap = map
    }

    /**
     * Null both when the map was never built and when the key is absent.
     */
    fun getProfileAdditionalFieldIdByKey(key: String): String?{
        return dataCash.additionalFieldKeyToIdMap?.get(key)
    }

    /**
     * A value read from LocalStorage here is not copied into the cache, so every cache miss reads
     * storage again.
     */
    fun getLocallySavedUserToken(): String?{
        return if(dataCash.userToken == null) LocalStorage(activity).getSavedTokenUserId()?.authToken else dataCash.userToken
    }

    fun getLocallySavedUserId(): String?{
        return if(dataCash.userId == null) LocalStorage(activity).getSavedTokenUserId()?.userId else dataCash.userId
    }

    /**
     * No user id is needed here, only a valid token.
     */
    suspend fun deactivateAccount(): ResponseHolder<Any> {
        return performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).deactivateAccount(schemeId, token)
        }
    }

    suspend fun requestCard(): ResponseHolder<Unit> {
        val userId = getLocallySavedUserId()
        return if(userId != null){
            performWithTokenCheck { token ->
                ApiRequests(baseUrl, activity).requestNewCard(token, schemeId, userId)
            }
        } else ResponseHolder.createUnautorizeError()
    }

    /**
     * newPassword fills both of the last two constructor arguments.
     */
    suspend fun performChangePass(changePassData: UiChangePassDataModel): ResponseHolder<Any> {
        val userId = getLocallySavedUserId()
        return if(userId != null){
            performWithTokenCheck { token ->
                val apiRequests = ApiRequests(baseUrl, activity)
                val request = ApiRequestChangePassDataModel(userId,
                        changePassData.currentPassword, changePassData.newPassword, changePassData.newPassword)
                apiRequests.changePassword(schemeId, request, token)
            }
        } else ResponseHolder.createUnautorizeError()
    }

    /**
     * Cache and storage are cleared after the server calls, whether or not a token existed.
     */
    open suspend fun logout() {
        val token = getLocallySavedUserToken()
//        without a saved token the server-side unsubscribe and logout calls are skipped
        if(token != null){
            ApiRequests(baseUrl, activity).unsubscribeNotifications(schemeId, token, getSavedNotificationToken())
            ApiRequests(baseUrl, activity).logout(token)
        }

        dataCash.clearFields()
        LocalStorage(activity).clearAllLocalData()
    }

    protected suspend fun getApiTransactionsResponse(): ResponseHolder<ArrayList<ApiTransactionDataModel>> {
        val userId = getLocallySavedUserId()
        return if(userId != null){
            // For a user id of 42 the filter is "customerId==42".
            val filter = "customerId==" + userId
            performWithTokenCheck { token ->
                ApiRequests(baseUrl, activity).loadAllTransactionsList(schemeId, filter, token)
            }
        } else ResponseHolder.createUnautorizeError()
    }

    suspend fun deleteAlertById(alertId: String): ResponseHolder<Unit> {
        val userId = getLocallySavedUserId()
        return if(userId != null){
            performWithTokenCheck { token ->
                ApiRequests(baseUrl, activity).deleteAlert(schemeId, token, userId, alertId)
            }
        } else ResponseHolder.createUnautorizeError()
    }

    /**
     * For a URL ending in ".png" this gives "image/png". It is null when the URL has no extension
     * the platform recognises.
     */
    fun getMimeType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }


    /**
     * One network request per check.
     */
    protected suspend fun isTokenValid(token: String): Boolean {
        return ApiRequests(baseUrl, activity).isTokenValid(schemeId, token)
    }

    protected fun getSavedUserLoginInfo(): SavedLoginDataModel? {
        return LocalStorage(activity).getSavedUser()
    }

    /**
     * Returns null without a network call when no credentials were saved. A FAILED login wipes all
     * local data. Any other status is treated as success, and payload!! requires a payload. The id
     * and token are saved again here, although performLogin already saved them on success.
     */
    protected suspend fun tryToLoginWithSavedUserData(): String? {
        val savedUser = getSavedUserLoginInfo() ?: return null
        val login = savedUser.email
        val password = savedUser.password
        val loginResponse = performLogin(login, password)

        return if(loginResponse.status == ResponseHolder.ResponseStatus.FAILED){
            LocalStorage(activity).clearAllLocalData()
            null
        } else {
            val payload = loginResponse.payload!!
            val token = payload.token
            saveUserIdAndAuthToken(payload.userId, token)
            token
        }
    }

    /**
     * Shared by every token-protected call. A null result from methodToCall throws through the !!.
     * Only a missing token yields the unauthorized error.
     */
    protected suspend fun <R> performWithTokenCheck(methodToCall: suspend (token: String) -> ResponseHolder<R>?): ResponseHolder<R> {
        val token = getUserToken()
        return if(token != null) methodToCall(token)!!
            else ResponseHolder.createUnautorizeError()
    }

    /**
     * The cache is used only when non-null; otherwise the stored value is returned as a non-null
     * String.
     */
    fun getSavedNotificationToken(): String{
        return if(dataCash.notificationToken != null) dataCash.notificationToken!!
        else LocalStorage(activity).getSavedNotificationToken()
    }

    /**
     * Writes through to both the cache and storage so later reads agree.
     */
    fun saveNotificationToken(notificationToken: String){
        dataCash.notificationToken = notificationToken
        LocalStorage(activity).saveNotificationToken(notificationToken)
    }

    /**
     * Both sources give epoch milliseconds, so cached and stored dates compare directly.
     */
    fun getSavedDate(): Long? {
        return if(dataCash.date != null) dataCash.date?.time
        else
            LocalStorage(activity).getSavedDate()
    }

    /**
     * Kept as a Date in the cache and as its millisecond value in storage.
     */
    fun saveDate(date: Date){
        dataCash.date = date
        LocalStorage(activity).saveDate(date.time)
    }

    /**
     * Keeps the cache and storage in step, so the getLocallySaved getters return the new values
     * straight away.
     */
    private fun saveUserIdAndAuthToken(userId: String, token: String) {
        dataCash.userToken = token
        dataCash.userId = userId
        LocalStorage(activity).saveUserIdAndAuthToken(UserIdAuthTokenLocalStorageDataModel(userId, token))
    }

    private fun saveUserLoginData(userLoginData: SavedLoginDataModel) {
        LocalStorage(activity).saveUserLoginData(userLoginData)
    }

    /**
     * Firebase reports the token through a callback, so this returns before registration finishes,
     * and performLogin does not wait for it. A failed task is silently ignored. A missing token is
     * saved and sent as "". The server call runs in a new CoroutineScope on Dispatchers.Default
     * that is not tied to this object. The catch covers only exceptions thrown while the listener
     * is being set up.
     */
    internal suspend fun registerPushToken(response: ResponseHolder<LoginResponseDataModel>) {
        //        register notifications
        try {
            val instanceId = FirebaseInstanceId.getInstance()
            instanceId.instanceId
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }

                    val token = task.result?.token
                    saveNotificationToken(token ?: "")

                    CoroutineScope(Dispatchers.Default).launch {
                        ApiRequests(baseUrl, activity).registerPushToken(schemeId, token ?: "", response.payload!!.userId)
                    }
                }
        } catch (e: Exception){
            Log.e("error: ", e.message ?: e.toString())
        }
    }

    /**
     * Night mode and locale are read straight from LocalStorage without caching.
     */
    fun getNightmodeState(): Int {
        return LocalStorage(activity).getNightmodeState()
    }

    fun saveNightmodeState(nightModeState: Int) {
        LocalStorage(activity).saveNightmodeState(nightModeState)
    }

    fun saveLocale(localeStr: String) {
        LocalStorage(activity).saveLocaleStr(localeStr)
    }

    fun getLocale(): String? {
        return LocalStorage(activity).getLocaleStr()
    }

    /**
     * The !! throws if the request returns null.
     */
    suspend fun getTownsList(locale: String): ResponseHolder<ArrayList<ApiTown>> {
        return ApiRequests(baseUrl, activity).getTownsByLocale(schemeId, locale)!!
    }

    /**
     * Resolves through the activity, so the result follows the activity's current locale.
     */
    fun getResString(resId: Int): String {
        return activity.getString(resId)
    }
//    Barcode and QR code image URIs
    fun getBarcodeUri(barCode: String): Uri {
        // baseUrl is joined directly to "api/", so it must end with a slash. With barCode "123"
        // the query becomes "barcode=123", with the value inserted as given.
        return Uri.parse("${baseUrl}api/BarCode/barcode?barcode=$barCode")
    }

    /**
     * Same address as getBarcodeUri, returned as a plain string instead of a parsed Uri.
     */
    fun getBarcodeUriString(barCode: String): String {
        return "${baseUrl}api/BarCode/barcode?barcode=$barCode"
    }

    /**
     * Built the same way as the barcode address, against the qrcode endpoint.
     */
    fun getQrCodeUri(qrCode: String): Uri {
        return Uri.parse("${baseUrl}api/BarCode/qrcode?qrcode=$qrCode")
    }
}
