/*
 * Builds the white-label app's screen data from the loyalty API. Each public suspend method reads
 * the locally saved user id, calls ApiRequests, mostly inside performWithTokenCheck, which hands
 * the block a token, and maps the API models into the Ui models the screens take. Results travel
 * as ResponseHolder. The private convert and failed extensions keep a success's headers, and pass
 * a failure's code, messages and headers on under the new payload type, so a method can return an
 * earlier failure as its own result. dataCash holds the ids a push notification selected until a
 * screen clears them. LocalStorage keeps a JSON copy of what the offline screen shows, rewritten
 * when the home or barcode data load.
 */
package mt.think.whitelabelapp.repository

import android.app.Activity
import android.net.Uri
import com.google.gson.Gson
import java.io.File
import mt.think.loyalebasicapp.repository.Repository
import mt.think.loyalebasicapp.repository.local_storage.LocalStorage
import mt.think.loyalebasicapp.repository.models.ApiReplacePushTokenDataModel
import mt.think.loyalebasicapp.repository.models.ApiReplacePushTokenResponseModel
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.models.api_models.ApiAdditionalSchemeFieldsResponseDataModel
import mt.think.loyalebasicapp.repository.models.api_models.Coupon
import mt.think.loyalebasicapp.repository.models.api_models.transaction.ApiTransactionDataModel
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiProfileAdditionalField
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiProfileCustomer
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiRegistrationDataModel
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiUserProfileDataModel
import mt.think.loyalebasicapp.repository.network.ApiRequests
import mt.think.loyalebasicapp.utils.convertDateStringToIso8601Format
import mt.think.loyalebasicapp.utils.convertIso8601ToDateFormat
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.data_models.UiBarcodeDataModel
import mt.think.whitelabelapp.repository.data_models.UiBasicUserData
import mt.think.whitelabelapp.repository.data_models.WhitelabelUiTransactionDataModel
import mt.think.whitelabelapp.ui.login.screen_registration.UiRegistrationDataModel
import mt.think.whitelabelapp.ui.main.screen_coupons.UiCouponDataModel
import mt.think.whitelabelapp.ui.main.screen_coupons.UiCouponsScreenData
import mt.think.whitelabelapp.ui.main.screen_home.UiHomeDataModel
import mt.think.whitelabelapp.ui.main.screen_location_single_franchaise.UiOutletSingleFranchaiseModel
import mt.think.whitelabelapp.ui.main.screen_locations.UiBrandDataModel
import mt.think.whitelabelapp.ui.main.screen_more_alerts.UiAlertDataModel
import mt.think.whitelabelapp.ui.main.screen_more_profile.UiProfileData
import mt.think.whitelabelapp.ui.main.screen_more_profile.UiProfileUpdate
import mt.think.whitelabelapp.ui.offline.OfflineActivityModel
import mt.think.whitelabelapp.utils.BASE_URL
import mt.think.whitelabelapp.utils.WHITE_LABEL_SCHEME_ID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Keys of the scheme's additional fields holding the About us text and the terms link.
 */
private const val SCHEME_FIELD_ABOUT_US = "AboutUs"
private const val SCHEME_FIELD_TERMS_CONDITIONS = "TermsConditions"

/**
 * The base URL is the "whitelabel.base.url" system property when set, else BASE_URL.
 */
class WhiteLabelRepository(activity: Activity) :
    Repository<WhiteLabelDataCash>(activity, System.getProperty("whitelabel.base.url") ?: BASE_URL) {

    /**
     * The notification id setters, getters and clear methods below read and write the fields of
     * this cache.
     */
    override val dataCash = WhiteLabelDataCash()

    /**
     * Sent with every request in this class, and also used to pick the customer's level out of
     * detailedLevels in getDataForBarcode.
     */
    override val schemeId = WHITE_LABEL_SCHEME_ID

    /**
     * The customer's data and the first page of transactions. What the offline screen shows is
     * saved on the way, keeping the tier saved before.
     */
    suspend fun getDataForHomeScreen(): ResponseHolder<UiHomeDataModel> {
        // Without a saved user id there is no logged-in customer, so an unauthorized error is
        // returned before any network call; the other methods start the same way.
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        val userDataResponse = getBasicUserData()
        if (!userDataResponse.isSucceed()) return userDataResponse.failed()
        val userData = userDataResponse.payload!!
        // The offline copy is rewritten with the fresh name, picture and barcode, but it keeps the
        // tier from the previous save, or gets an empty tier when nothing was saved. Only
        // getDataForBarcode saves a newly fetched tier.
        saveDataForOfflineActivity(userData, getSavedDataForOfflineActivity()?.tierName ?: "")

        // Only page 1 is requested, filtered to this customer with the query customerId==<id>.
        val transactionsResponse = performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).loadTransactionsListByPage(schemeId, token, "customerId==$userId", 1)
        }
        // convertTransactionsResponse makes a second request, for the scheme; if either the
        // transactions or the scheme call fails, that failure is returned instead of the home
        // data.
        return convertTransactionsResponse(transactionsResponse).convert { UiHomeDataModel(userData, it) }
    }

    suspend fun loadTransactionsFullList(): ResponseHolder<ArrayList<WhitelabelUiTransactionDataModel>> {
        // The raw list goes through the same conversion as on the home screen, including the extra
        // scheme request for the redemption rate.
        return convertTransactionsResponse(getApiTransactionsResponse())
    }

    suspend fun getCouponsScreenData(): ResponseHolder<UiCouponsScreenData> {
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        // The basic user data is loaded first because the screen shows it with the coupons; if it
        // fails, the method returns before the coupons are requested.
        val userDataResponse = getBasicUserData()
        if (!userDataResponse.isSucceed()) return userDataResponse.failed()

        // Coupons are requested with both the user id and a customerId filter, and the converted
        // list keeps the order the API returns.
        return performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).getCouponsList(token, schemeId, userId, "customerId==$userId")
        }.convert { apiCoupons ->
            val couponsList = ArrayList(apiCoupons.map {
                // Each held coupon maps to one card. A missing image URL becomes an empty string,
                // and the barcode string is built from the coupon's own barcode, not the
                // customer's.
                UiCouponDataModel(
                    id = it.coupon.id,
                    title = it.coupon.name,
                    // A coupon valid for ever carries the placeholder date and gets no validity text.
                    subtitle = if (it.to.startsWith(Coupon.INFINITY_COUPON_VALID_DATE)) ""
                        else "${getResString(R.string.valid_until)} ${convertIso8601ToDateFormat(it.to)}",
                    text = it.coupon.description,
                    imageString = it.coupon.imageUrl ?: "",
                    barcodeImage = getBarcodeUriString(it.barCode)
                )
            })
            // The payload comes from the user data response checked above, so it is non-null here.
            UiCouponsScreenData(userDataResponse.payload!!, couponsList)
        }
    }

    /**
     * The tier is the name of the customer's level in this scheme, empty when there is none.
     */
    suspend fun getDataForBarcode(): ResponseHolder<UiBarcodeDataModel> {
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        val userDataResponse = getBasicUserData()
        if (!userDataResponse.isSucceed()) return userDataResponse.failed()

        // UiBasicUserData carries no level, so the full customer record is fetched for its
        // detailedLevels.
        val customerResponse = performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).getCustomerData(token, schemeId, userId)
        }
        if (!customerResponse.isSucceed()) return customerResponse.failed()

        var tierName = ""
        // Only the level entry whose schemeId equals this scheme counts. A null detailedLevels
        // list, or no matching entry, leaves tierName empty and skips the level request. For
        // example, entries for another scheme and for this one give the levelId of the second.
        val levelId = customerResponse.payload!!.customer.detailedLevels?.find { it.schemeId == schemeId }?.levelId
        if (levelId != null) {
            val levelResponse = performWithTokenCheck { token ->
                ApiRequests(baseUrl, activity).getLevelByid(schemeId, token, levelId)
            }
            // A failed level lookup fails the whole barcode request, so nothing is saved for the
            // offline screen.
            if (!levelResponse.isSucceed()) return levelResponse.failed()
            tierName = levelResponse.payload!!.name
        }
        // This is the only place the offline copy gets a freshly loaded tier; later home loads
        // reuse it.
        saveDataForOfflineActivity(userDataResponse.payload!!, tierName)
        return userDataResponse.convert { UiBarcodeDataModel(it, tierName) }
    }

    suspend fun getBrandsList(): ResponseHolder<ArrayList<UiBrandDataModel>> {
        // Each franchise is mapped inside the token block, so mapFranchiseToBrand receives the
        // same token. The success response keeps the headers of the franchise list response.
        return performWithTokenCheck { token ->
            val franchisesResponse = ApiRequests(baseUrl, activity).getFranchaise(schemeId, token, "hidden==false")!!
            if (franchisesResponse.isSucceed()) {
                val brandsList = ArrayList<UiBrandDataModel>()
                franchisesResponse.payload!!.forEach { brandsList.add(mapFranchiseToBrand(it, this, token)) }
                ResponseHolder.createSucceedResponse(brandsList, franchisesResponse.headers!!)
            } else franchisesResponse.failed()
        }
    }

    /**
     * Every visible outlet of the scheme, sorted by name.
     */
    suspend fun getOutletsForLocation(): ResponseHolder<ArrayList<UiOutletSingleFranchaiseModel>> {
        // After conversion the list is sorted in place, using the outlet model's own natural
        // ordering.
        return performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).getOutletsList(schemeId, token, "hidden==false")
        }.convert { transformApiToUiOutletsList(it).apply { sort() } }
    }

    @OptIn(ExperimentalStdlibApi::class)
    suspend fun getAlertsLinked(): ResponseHolder<ArrayList<UiAlertDataModel>> {
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        // The linked alerts are mapped by convertApiToUiAlertModelNew; a failed request passes
        // through unchanged.
        return performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).getAlertsLinked(token, schemeId, userId)
        }.convert { convertApiToUiAlertModelNew(it) }
    }

    suspend fun getAboutUsText(): ResponseHolder<String> {
        // The text is the value of the scheme's additional field with this key, or an empty
        // string, still marked as success, when the field is missing.
        return getSchemeAdditionalFieldValue(SCHEME_FIELD_ABOUT_US)
    }

    /**
     * An empty link means the scheme has no terms.
     */
    suspend fun getTermsConditionsLink(): ResponseHolder<String> {
        return getSchemeAdditionalFieldValue(SCHEME_FIELD_TERMS_CONDITIONS)
    }

    /**
     * The ids of the profile's additional fields are kept for a later update.
     */
    suspend fun getProfileData(): ResponseHolder<UiProfileData> {
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        val profileResponse = performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).getCustomerData(token, schemeId, userId)
        }
        // The ids are saved only on success. updateProfile looks up the id card field's id by key,
        // and sends an empty id when that lookup finds none.
        if (profileResponse.isSucceed()) extractAndSaveIdsOfAdditionalFields(profileResponse.payload!!.additionalFields)
        return convertApiToUiProfileResponse(profileResponse)
    }

    suspend fun updateProfile(update: UiProfileUpdate): ResponseHolder<Any> {
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        // The whole profile is rebuilt from the form: the image URL and levels are sent as null,
        // mobileNumberVerified as false, and dob is converted from dd/MM/yyyy to ISO 8601. The id
        // card number travels as the only additional field, with ADDITIONAL_FIELD_ID_CARD as both
        // its key and its name.
        val profileData = ApiUserProfileDataModel(
            additionalFields = arrayListOf(
                ApiProfileAdditionalField(
                    customerId = userId,
                    id = getProfileAdditionalFieldIdByKey(ADDITIONAL_FIELD_ID_CARD) ?: "",
                    key = ADDITIONAL_FIELD_ID_CARD,
                    name = ADDITIONAL_FIELD_ID_CARD,
                    schemeId = schemeId,
                    value = update.idCardNumber
                )
            ),
            customer = ApiProfileCustomer(
                id = userId,
                profileImageUrl = null,
                firstName = update.firstName,
                lastName = update.lastName,
                dob = convertDateStringToIso8601Format(update.dob),
                email = update.email,
                gender = update.gender.indexValue,
                areaCode = update.areaCode,
                mobileNumber = update.mobile,
                addressLine1 = update.address1,
                addressLine2 = update.address2,
                town = update.town,
                state = update.state,
                postCode = update.postCode,
                country = update.country,
                marketingSub = update.enableNotification,
                detailedLevels = null,
                mobileNumberVerified = false
            )
        )
        // The server's reply is returned as it is, and no local data is changed here.
        return performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).updateCustomersData(token, schemeId, profileData)
        }
    }

    /**
     * Sends the file as the multipart part "file"; the reply is the updated profile.
     */
    suspend fun uploadProfileImage(file: File): ResponseHolder<UiProfileData> {
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        // The file name is sent as a separate form field next to the file part.
        val description = file.name.toRequestBody(MultipartBody.FORM)
        // The part's media type comes from getMimeType of the path. An unknown type gives null,
        // and the part is then sent without a content type.
        val filePart = MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody(getMimeType(file.path)?.toMediaTypeOrNull())
        )
        // The reply is converted the same way as in getProfileData, so the caller gets
        // UiProfileData back.
        return convertApiToUiProfileResponse(performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).uploadProfileImage(token, userId, description, filePart, schemeId)
        })
    }

    suspend fun suspendUserAccount(customerId: String): ResponseHolder<Any> {
        // No token and no saved user id are used; the customer id comes from the caller.
        return ApiRequests(baseUrl, activity).suspendUserAccount(schemeId, customerId)!!
    }

    suspend fun registerUser(registrationData: UiRegistrationDataModel): ResponseHolder<ApiRegistrationDataModel> {
        // The request runs without a token and without a saved user id; the UI model is
        // transformed to the API model first.
        return ApiRequests(baseUrl, activity).register(transformUiToApiUserRegistration(registrationData), schemeId)!!
    }

    suspend fun getAdditionalSchemeFields(key: String): ResponseHolder<ApiAdditionalSchemeFieldsResponseDataModel> {
        // Returns the raw API model, and asks the server for the given key's fields instead of
        // searching the scheme's list as getSchemeAdditionalFieldValue does.
        return ApiRequests(baseUrl, activity).getAdditionalSchemeFields(schemeId, key)!!
    }

    suspend fun updatePushToken(tokenData: ApiReplacePushTokenDataModel): ResponseHolder<ApiReplacePushTokenResponseModel> {
        return performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).updatePushToken(token, schemeId, tokenData)
        }
    }

    //    ids of the items a push notification points at; an empty string means none
    fun setNotificationSelectedAlertId(alertId: String) {
        dataCash.alertId = alertId
    }

    fun setNotificationSelectedTransactionId(transactionId: String) {
        dataCash.transactionId = transactionId
    }

    /**
     * A null id reads as an empty string, so callers test for empty rather than null.
     */
    fun getNotificationSelectedTransactionId(): String = dataCash.transactionId ?: ""

    fun cleanNotificationSelectedTransactionId() {
        // Set back to null after use, so the next read returns an empty string.
        dataCash.transactionId = null
    }

    fun setNotificationSelectedCouponId(couponId: String) {
        dataCash.couponId = couponId
    }

    fun getNotificationSelectedCouponId(): String = dataCash.couponId ?: ""

    fun cleanNotificationSelectedCouponId() {
        dataCash.couponId = null
    }

    /**
     * Null until the customer's data has been loaded once since the last logout.
     */
    fun getSavedDataForOfflineActivity(): OfflineActivityModel? {
        // The stored value is the JSON written by saveDataForOfflineActivity, read back with Gson;
        // no stored data gives null.
        return LocalStorage(activity).getOfflineData()?.let { Gson().fromJson(it, OfflineActivityModel::class.java) }
    }

    private fun saveDataForOfflineActivity(userData: UiBasicUserData, tierName: String) {
        // The name joins first and last names with one space, so "X" and "Y" give "X Y". The
        // picture is stored as the Uri's string, and the barcode through getBarcodeUriString.
        val offlineData = OfflineActivityModel(
            "${userData.userFirstName} ${userData.userLastName}",
            userData.imageUri.toString(),
            getBarcodeUriString(userData.barCode),
            tierName
        )
        // Each save replaces the previous JSON whole.
        LocalStorage(activity).saveOfflineData(Gson().toJson(offlineData))
    }

    private suspend fun getBasicUserData(): ResponseHolder<UiBasicUserData> {
        val userId = getLocallySavedUserId() ?: return ResponseHolder.createUnautorizeError()
        // Nothing is cached here, so every method that needs the basic data makes this request
        // again.
        return performWithTokenCheck { token ->
            ApiRequests(baseUrl, activity).getCustomerBasicInfo(token, schemeId, userId)
        }.convert {
            UiBasicUserData(
                userFirstName = it.firstName,
                userLastName = it.lastName,
                imageUri = it.imageUrl?.let { url -> Uri.parse(url) } ?: Uri.parse(""),
                points = it.points,
                money = it.money,
                barCode = it.barCode
            )
        }
    }

    /**
     * The redemption rate shown with each transaction is the scheme's points per currency unit.
     */
    private suspend fun convertTransactionsResponse(response: ResponseHolder<ArrayList<ApiTransactionDataModel>>)
            : ResponseHolder<ArrayList<WhitelabelUiTransactionDataModel>> {
        // A failed transactions response returns before the scheme is requested.
        if (!response.isSucceed()) return response.failed()
        val schemeResponse = ApiRequests(baseUrl, activity).getSchemeWithAdditionalFields(schemeId)!!
        return schemeResponse.convert {
            // pointRedemptionPerCurrency is truncated by toInt(), so 2.75 becomes 2. A failed
            // scheme request replaces the whole result with its error.
            convertListOfTransactionsApiToUi(response.payload, it.scheme.pointRedemptionPerCurrency.toInt(), activity)!!
        }
    }

    private suspend fun getSchemeAdditionalFieldValue(key: String): ResponseHolder<String> {
        // The scheme is requested again on every call, and the first field with a matching key
        // wins.
        return ApiRequests(baseUrl, activity).getSchemeWithAdditionalFields(schemeId)!!.convert { scheme ->
            scheme.additionalFields.find { it.key == key }?.value ?: ""
        }
    }

    /**
     * A succeeded response gets its payload converted; a failed one passes its error on.
     */
    private inline fun <A, U> ResponseHolder<A>.convert(converter: (A) -> U): ResponseHolder<U> {
        // The payload and headers of a success must be set. The converted result reuses the
        // original headers.
        return if (isSucceed()) ResponseHolder.createSucceedResponse(converter(payload!!), headers!!) else failed()
    }

    private fun <U> ResponseHolder<*>.failed(): ResponseHolder<U> {
        // Only the payload type changes; the error code, messages and headers are copied from the
        // source holder.
        return ResponseHolder.createFailedResponse(errorCode, errorMessages, headers)
    }
}
