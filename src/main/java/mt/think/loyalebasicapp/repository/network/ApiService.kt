/*
 * Declares the loyalty server's HTTP endpoints as Retrofit suspend functions and keeps no state of
 * its own, so every header, path and query value comes from the caller on each call. Each returns
 * retrofit2.Response, so an error status arrives as a Response whose isSuccessful is false and
 * whose body is null, while a connection failure throws from the suspend call. The paths have no
 * leading slash, so they resolve against the base URL of the Retrofit instance that implements the
 * interface. Several calls take both headers as Strings in differing orders, so swapped arguments
 * still compile.
 */
package mt.think.loyalebasicapp.repository.network

import mt.think.loyalebasicapp.repository.models.ApiReplacePushTokenDataModel
import mt.think.loyalebasicapp.repository.models.ApiReplacePushTokenResponseModel
import mt.think.loyalebasicapp.repository.models.LoginRequestModel
import mt.think.loyalebasicapp.repository.models.LoginResponseDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiAdditionalSchemeFieldsResponseDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiAlertDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiAlertsLinkedResponseDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiAreaCodesDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiCategoryDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiCheckVerificationPinModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiCountryModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiIsFieldExistsModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiLevelDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestChangePassDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestCheckoutDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestDeactivateAccountModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestEmailDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestInviteFriendBySms
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestInviteFriendDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestInviteFriendsByEmailsDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestMatchContactsDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestMessage
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestNewCard
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestRegistedPushToken
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestResetPassswordDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestTransationSplit
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseAddCouponDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseBasicUserData
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseCheckPinDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseCouponDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseCoversionRate
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseFranchiseDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseMatchContactsDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseMessageDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponsePhotoUpload
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseProductDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseRewardDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseSchemeModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseSchemeWithAdditionalsModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseSendPointDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseVisitsNumber
import mt.think.loyalebasicapp.repository.models.api_models.ApiTown
import mt.think.loyalebasicapp.repository.models.api_models.Coupon
import mt.think.loyalebasicapp.repository.models.api_models.Outlet
import mt.think.loyalebasicapp.repository.models.api_models.RequestVerifyPhonePinModel
import mt.think.loyalebasicapp.repository.models.api_models.lottery.ApiLotteryDataModel
import mt.think.loyalebasicapp.repository.models.api_models.lottery.ApiLotteryRewardDataModel
import mt.think.loyalebasicapp.repository.models.api_models.transaction.ApiTransactionDataModel
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiRegistrationDataModel
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiUserProfileDataModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The scheme id travels in the "Scheme" header (the area codes, countries and logout calls send
 * none), the session token in "Authorization" ("Bearer ..."). Filters, sorts and paging are query values.
 */
interface ApiService {

    /**
     * Lists the scheme's lotteries with no filter, sort or paging.
     */
    @GET("api/Lottery")
    suspend fun getLotteriesList(@Header("Scheme") schemeId: String, @Header("Authorization") token: String): Response<ArrayList<ApiLotteryDataModel>>

    /**
     * The Filters string is sent exactly as given; an empty one still goes out as an empty
     * "Filters=" parameter.
     */
    @GET("api/LotteryReward")
    suspend fun getLotterysRewardsList(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Query("Filters") filter: String): Response<ArrayList<ApiLotteryRewardDataModel>>

    /**
     * Here the token comes before the scheme id, the reverse of the lottery calls above.
     */
    @POST("api/Customer/InviteFriend")
    suspend fun inviteFriend(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Body inviteFriendDataModel: ApiRequestInviteFriendDataModel): Response<Any>

    /**
     * levelId is URL-encoded into its path segment, so "a/b" is sent as "a%2Fb".
     */
    @GET("api/Level/{levelId}")
    suspend fun getLevelById(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Path("levelId") levelId: String): Response<ApiLevelDataModel>

    /**
     * The body is a bare JSON array of levels, with no wrapper object.
     */
    @GET("api/Level")
    suspend fun getLevelsList(@Header("Authorization") token: String, @Header("Scheme") schemeId: String): Response<ArrayList<ApiLevelDataModel>>

    @GET("api/Category")
    suspend fun getCategoriesList(@Header("Scheme") schemeId: String, @Header("Authorization") token: String): Response<ArrayList<ApiCategoryDataModel>>

    /**
     * This call and the Visits call below both take the customer id as a path segment and return a
     * single object, not a list.
     */
    @GET("api/Customer/{customerId}/BasicInfo")
    suspend fun getCustomerBasicInfo(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerId") customerId: String): Response<ApiResponseBasicUserData>

    @GET("api/Customer/{customerId}/Visits")
    suspend fun getCustomerVisits(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerId") customerId: String): Response<ApiResponseVisitsNumber>

    /**
     * Sends no headers at all, so the caller needs neither a token nor a scheme id; the countries
     * call below is the same.
     */
    @GET("api/AreaCode")
    suspend fun getAreasCodes(): Response<ArrayList<ApiAreaCodesDataModel>>

    @GET("api/Country")
    suspend fun getCountriesList(): Response<ArrayList<ApiCountryModel>>

    /**
     * The customer id goes in the query string here, next to the sort order, while deleteAlert
     * puts it in the path.
     */
    @GET("api/Alert")
    suspend fun getAlertsList(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Query("Sorts") sort: String, @Query("customerId") customerId: String): Response<ArrayList<ApiAlertDataModel>>

    /**
     * Filters and Sorts are both required Strings; an empty one is still sent as an empty
     * parameter.
     */
    @GET("api/AlertLinked")
    suspend fun getAlertsLinked(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Query("Filters") filter: String, @Query("Sorts") sort: String): Response<ArrayList<ApiAlertsLinkedResponseDataModel>>

    /**
     * Both ids are path segments, and Response<Unit> discards any body the server sends.
     */
    @DELETE("api/Customer/{customerId}/Alert/{alertId}")
    suspend fun deleteAlert(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerId") customerId: String, @Path("alertId") alertId: String): Response<Unit>

    /**
     * Returns the Coupon model, not the list item type that getCouponsList uses.
     */
    @GET("api/Coupon/{couponId}")
    suspend fun getCouponById(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("couponId") couponId: String): Response<Coupon>

    /**
     * Lists entries under api/CustomerCoupon, the resource that useCoupon and couponToggleFavotite
     * address by customerCouponId.
     */
    @GET("api/CustomerCoupon")
    suspend fun getCouponsList(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Query("Filters") filter: String, @Query("Sorts") sort: String): Response<ArrayList<ApiResponseCouponDataModel>>

    @GET("api/Reward")
    suspend fun getRewardsList(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Query("Sorts") sort: String): Response<ArrayList<ApiResponseRewardDataModel>>

    /**
     * Links a coupon to a customer; both ids travel in the path and no request body is given.
     */
    @POST("api/Customer/{customerId}/Coupon/{couponId}")
    suspend fun addCouponToUserById(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerId") customerId: String, @Path("couponId") couponId: String): Response<ApiResponseAddCouponDataModel>

    /**
     * No request body is given; the outlet id travels in the query string, for example
     * "...?outletId=42".
     */
    @POST("api/CustomerCoupon/{customerCouponId}/Use")
    suspend fun useCoupon(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerCouponId") customerCouponId: String, @Query("outletId") outletId: String): Response<Any>

    /**
     * The customerCouponId path segment is the only input besides the headers; no request body is
     * given.
     */
    @PUT("api/CustomerCoupon/{customerCouponId}/ToggleFavorite")
    suspend fun couponToggleFavotite(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerCouponId") customerCouponId: String): Response<Any>

    /**
     * Sends only the Scheme header, since no token exists yet at this point; the credentials
     * travel in the JSON body.
     */
    @POST("api/Token")
    suspend fun authUser(@Header("Scheme") schemeId: String, @Body loginRequestModel: LoginRequestModel): Response<LoginResponseDataModel>

    /**
     * Sends only the Authorization header, with no scheme id.
     */
    @DELETE("api/Token")
    suspend fun logout(@Header("Authorization") token: String): Response<Any>

    /**
     * Two overloads share this endpoint: this one posts the customer id in the body, and the next
     * one carries only the two headers.
     */
    @POST("api/Customer/Deactivate")
    suspend fun deactivateCustomer(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body deactivateAccountModel: ApiRequestDeactivateAccountModel): Response<Any>

    @POST("api/Customer/Deactivate")
    suspend fun deactivateCustomer(@Header("Scheme") schemeId: String, @Header("Authorization") token: String): Response<Any>

    /**
     * Needs no Authorization header, so it can be called before login; the push token goes in the
     * body.
     */
    @POST("api/PushToken")
    suspend fun registerPushToken(@Header("Scheme") schemeId: String, @Body registeredPushToken: ApiRequestRegistedPushToken): Response<Any>

    /**
     * The push token to remove is the "token" query value, which is separate from the session
     * token in the Authorization header.
     */
    @DELETE("api/PushToken")
    suspend fun unsubscribeNotifications(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Query("token") notificationToken: String): Response<Any>

    /**
     * Page and PageSize are nullable, and Retrofit leaves a null one out of the URL: page = 2 with
     * pageSize = null sends Page=2 and no PageSize.
     */
    @GET("api/Transaction")
    suspend fun getTransactionsByPage(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Query("Page") page: Int?, @Query("PageSize") pageSize: Int?, @Query("Filters") filter: String, @Query("Sorts") sort: String): Response<ArrayList<ApiTransactionDataModel>>

    /**
     * Lists the schemes of the customer named in the path; this signature still requires a Scheme
     * header.
     */
    @GET("api/Customer/{customerId}/Schemes")
    suspend fun getCustomersSchemes(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerId") customerId: String): Response<ArrayList<ApiResponseSchemeModel>>

    /**
     * Response<Unit> drops any body, so only the status tells whether the call succeeded.
     */
    @POST("api/Card")
    suspend fun requestNewCard(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Body card: ApiRequestNewCard): Response<Unit>

    /**
     * This call and resetPassword below carry only the Scheme header, with no session token.
     */
    @POST("api/Customer/ForgotPassword")
    suspend fun requestRestoringPass(@Header("Scheme") schemeId: String, @Body emailDataModel: ApiRequestEmailDataModel): Response<String>

    @POST("api/Customer/ResetPassword")
    suspend fun resetPassword(@Header("Scheme") schemeId: String, @Body resetPassData: ApiRequestResetPassswordDataModel): Response<Any>

    /**
     * Changing the password requires the session token, unlike the reset call above.
     */
    @POST("api/Customer/ChangePassword")
    suspend fun changePassword(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body changePassDataModel: ApiRequestChangePassDataModel): Response<Any>

    /**
     * The Filters value is required by this signature; there is no unfiltered outlet call.
     */
    @GET("api/Outlet")
    suspend fun getOutletsListByFilter(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Query("Filters") filter: String): Response<ArrayList<Outlet>>

    @GET("api/Franchise")
    suspend fun getFranchise(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Query("Filters") filter: String): Response<ArrayList<ApiResponseFranchiseDataModel>>

    /**
     * Sign-up sends no token and returns the same model type it posts.
     */
    @POST("api/Customer")
    suspend fun registerNewUser(@Header("Scheme") schemeId: String, @Body registrationDataModel: ApiRegistrationDataModel): Response<ApiRegistrationDataModel>

    /**
     * Takes the same model that getCustomerData returns, so a fetched profile can be edited and
     * sent back.
     */
    @PUT("api/Customer")
    suspend fun updateProfileData(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Body updatedUserData: ApiUserProfileDataModel): Response<Any>

    /**
     * key, value and excludedCustomerId are all query values, and no token is sent.
     */
    @GET("api/Customer/AdditionalFieldExists")
    suspend fun isAdditionalFieldUnique(@Header("Scheme") schemeId: String, @Query("key") additionalFieldKey: String, @Query("value") additionalFieldValue: String, @Query("excludedCustomerId") excludedCustomerId: String): Response<ApiIsFieldExistsModel>

    @GET("api/Customer/{customerId}")
    suspend fun getCustomerData(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Path("customerId") customerId: String): Response<ApiUserProfileDataModel>

    /**
     * description is a named part, while file must be a MultipartBody.Part that carries its own
     * form name and file name, because the annotation gives it none.
     */
    @Multipart
    @POST("api/Customer/{customerId}/ProfileImage")
    suspend fun uploadProfilePicture(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Path("customerId") customerId: String, @Part("description") description: RequestBody, @Part file: MultipartBody.Part): Response<ApiUserProfileDataModel>

    /**
     * Same multipart shape as the profile picture upload, but it has no customer path segment and
     * returns ApiResponsePhotoUpload.
     */
    @Multipart
    @POST("api/Photo")
    suspend fun uploadPhoto(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Part("description") description: RequestBody, @Part file: MultipartBody.Part): Response<ApiResponsePhotoUpload>

    @GET("api/Product")
    suspend fun getProductsList(@Header("Authorization") token: String, @Header("Scheme") schemeId: String): Response<ArrayList<ApiResponseProductDataModel>>

    @POST("api/Product/Checkout")
    suspend fun checkout(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body checkoutDataModel: ApiRequestCheckoutDataModel): Response<Any>

    /**
     * The contacts travel in the body, and the matches come back in one response object.
     */
    @POST("api/Customer/MatchContacts")
    suspend fun matchContactsWithLavaMembers(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body matchContactsDataModel: ApiRequestMatchContactsDataModel): Response<ApiResponseMatchContactsDataModel>

    /**
     * The result is a list even when the filter selects a single override.
     */
    @GET("api/CurrencyPointConversionOverride")
    suspend fun getCurrencyPointConversionOverride(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Query("Filters") filter: String): Response<ArrayList<ApiResponseCoversionRate>>

    /**
     * Returns a message model, the same as the SMS invite below.
     */
    @POST("api/Customer/InviteFriendsByEmail")
    suspend fun performInviteFriendsByListOfEmails(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body inviteFriendsByEmailsDataModel: ApiRequestInviteFriendsByEmailsDataModel): Response<ApiResponseMessageDataModel>

    @POST("api/Customer/InviteFriendBySms")
    suspend fun inviteFriendBySms(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body inviteFriendData: ApiRequestInviteFriendBySms): Response<ApiResponseMessageDataModel>

    @POST("api/Transaction/Split")
    suspend fun performTransactionSplitting(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body transactionSplitRequestDataModel: ApiRequestTransationSplit): Response<Any>

    /**
     * The request body is typed ApiResponseSendPointDataModel.
     */
    @POST("api/Transaction/SendPoints")
    suspend fun performSendPoints(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body sendPointDataModel: ApiResponseSendPointDataModel): Response<Any>

    /**
     * This call and CheckPin below both require the session token as well as the scheme id.
     */
    @POST("api/Customer/SendPin")
    suspend fun requestSendPin(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body verifyPhonePinModel: RequestVerifyPhonePinModel): Response<Any>

    @POST("api/Customer/CheckPin")
    suspend fun checkVerificationPin(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body verificationCheckModel: ApiCheckVerificationPinModel): Response<ApiResponseCheckPinDataModel>

    @POST("api/Message")
    suspend fun sendMessage(@Header("Scheme") schemeId: String, @Header("Authorization") token: String, @Body message: ApiRequestMessage): Response<Any>

    /**
     * Needs only the scheme id, with no token, so it can run before login.
     */
    @GET("api/Scheme")
    suspend fun getSchemeWithAdditionalField(@Header("Scheme") schemeId: String): Response<ApiResponseSchemeWithAdditionalsModel>

    /**
     * Towns are selected by the locale query value, for example "en".
     */
    @GET("api/Town")
    suspend fun getTownsByLocale(@Header("Scheme") schemeId: String, @Query("locale") locale: String): Response<ArrayList<ApiTown>>

    /**
     * key is a URL-encoded path segment, and no token is sent.
     */
    @GET("api/AdditionalSchemeField/{key}")
    suspend fun getAdditionalSchemeFields(@Header("Scheme") schemeId: String, @Path("key") key: String): Response<ApiAdditionalSchemeFieldsResponseDataModel>

    /**
     * Carries no token and no body, only the Scheme header and the customer id in the path.
     */
    @POST("api/Customer/{customerId}/Suspend")
    suspend fun suspendUserAccount(@Header("Scheme") schemeId: String, @Path("customerId") customerId: String): Response<Any>

    /**
     * Unlike registerPushToken, this call needs the session token and returns a typed response.
     */
    @PUT("api/PushToken")
    suspend fun updatePushToken(@Header("Authorization") token: String, @Header("Scheme") schemeId: String, @Body tokenData: ApiReplacePushTokenDataModel): Response<ApiReplacePushTokenResponseModel>
}
