/*
 * Wraps each loyalty-scheme endpoint in a suspend method that gets the service from
 * RetrofitCreator.getRetrofit(baseUrl), makes one call on it, and hands that call to
 * performWithErrorHandling along with applicationContext, returning its ResponseHolder result
 * unchanged. Calls that carry a user token turn it into an Authorization value by putting "Bearer
 * " in front of it. Login, registration, password recovery, lookup tables and scheme-field queries
 * pass no token at all. Apart from the two constructor values the class holds no state, so the
 * calls are independent and can be made in any order. Only isTokenValid builds on another method
 * here.
 */
package mt.think.loyalebasicapp.repository.network

import android.content.Context
import mt.think.loyalebasicapp.repository.models.ApiReplacePushTokenDataModel
import mt.think.loyalebasicapp.repository.models.ApiReplacePushTokenResponseModel
import mt.think.loyalebasicapp.repository.models.LoginRequestModel
import mt.think.loyalebasicapp.repository.models.LoginResponseDataModel
import mt.think.loyalebasicapp.repository.models.ResponseHolder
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
import mt.think.loyalebasicapp.repository.network.network_utils.RetrofitCreator
import mt.think.loyalebasicapp.repository.network.network_utils.performWithErrorHandling
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * baseUrl goes to RetrofitCreator.getRetrofit on every call instead of being kept as a built
 * service, and applicationContext is used only as the first argument to performWithErrorHandling.
 * The class is open, but no member is marked open, so a subclass can add requests but cannot
 * override these ones.
 */
open class ApiRequests(val baseUrl: String,val applicationContext:Context) {

    /**
     * The token goes out as "Bearer " plus the token, so "abc" becomes "Bearer abc". Here it comes
     * after schemeId in the service call, even though this wrapper takes token first. Parameter
     * order changes from method to method, so check each signature.
     */
    suspend fun getLotteriesList(token:String,schemeId: String): ResponseHolder<ArrayList<ApiLotteryDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getLotteriesList(schemeId,"Bearer "+token)
        }
    }
    /**
     * filter is forwarded unchanged as the third service argument, so the caller must build the
     * whole expression.
     */
    suspend fun getLotterysRewarsList(token:String,schemeId: String,filter:String): ResponseHolder<ArrayList<ApiLotteryRewardDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getLotterysRewardsList(schemeId,"Bearer "+token,filter)
        }
    }

    /**
     * The Authorization value comes first in the inviteFriend call, before schemeId. The reply is
     * typed Any, so no fields are read from it here.
     */
    suspend fun performInviteFriends(token:String,schemeId: String,apiRequestInviteFriendDataModel: ApiRequestInviteFriendDataModel): ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.inviteFriend("Bearer "+token,schemeId,apiRequestInviteFriendDataModel)
        }
    }


    /**
     * schemeId comes first in this signature, but the Authorization value is the first argument to
     * getLevelById; levelId is forwarded last, unchanged.
     */
    suspend fun getLevelByid(schemeId: String,token:String,levelId:String): ResponseHolder<ApiLevelDataModel>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getLevelById("Bearer "+token,schemeId,levelId)
        }
    }
    /**
     * Besides listing levels, this call is the probe that isTokenValid uses, so any change to its
     * arguments or error handling also changes that check.
     */
    suspend fun getLevelsList(token: String,schemeId: String): ResponseHolder<ArrayList<ApiLevelDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
           retrofit.getLevelsList("Bearer "+token,schemeId)

        }
    }
    /**
     * The scheme id arrives as shemeId and goes first to getCategoriesList, followed by the
     * prefixed userToken.
     */
    suspend fun getCategories(shemeId:String, userToken: String): ResponseHolder<ArrayList<ApiCategoryDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit=RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getCategoriesList(shemeId,"Bearer "+userToken)
        }

    }

    /**
     * userId is the last service argument, after the Authorization value. getVisitsNumber below
     * uses the same layout.
     */
    suspend fun getCustomerBasicInfo(token:String, schemeId: String, userId: String):ResponseHolder<ApiResponseBasicUserData>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getCustomerBasicInfo(schemeId,"Bearer "+token,userId)
        }
    }

    suspend fun getVisitsNumber(token:String, schemeId: String, userId: String):ResponseHolder<ApiResponseVisitsNumber>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getCustomerVisits(schemeId,"Bearer "+token,userId)
        }
    }

    /**
     * Takes no token and no scheme id; only baseUrl decides which server answers.
     */
    suspend fun getAreasCodes():ResponseHolder<ArrayList<ApiAreaCodesDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getAreasCodes()
        }
    }

    /**
     * Like getAreasCodes, this sends no token or scheme id.
     */
    suspend fun getCountriesList():ResponseHolder<ArrayList<ApiCountryModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getCountriesList()
        }
    }

    /**
     * The literal "-createdDate" goes between schemeId and userId. getAlertsLinked, getCouponsList
     * and getRewardsList pass the same literal, so keep them consistent if it changes.
     */
    suspend fun getAlertsList(token:String,schemeId:String,userId: String):ResponseHolder<ArrayList<ApiAlertDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getAlertsList("Bearer "+token,schemeId,"-createdDate",userId)
        }
    }



    /**
     * Builds a filter expression from customerId; for example "42" gives "customerId==42". The id
     * is inserted as is, so any characters in it reach the server as part of the expression.
     */
    suspend fun getAlertsLinked(token:String,schemeId:String,customerId: String):ResponseHolder<ArrayList<ApiAlertsLinkedResponseDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getAlertsLinked("Bearer "+token,schemeId,"customerId==$customerId","-createdDate")
        }
    }

    /**
     * Declared as ResponseHolder<Unit> because no body is read from the delete. schemeId comes
     * before token here, and userId and alertId are forwarded in that order.
     */
    suspend fun deleteAlert(schemeId: String,token:String,userId:String,alertId: String):ResponseHolder<Unit>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.deleteAlert(schemeId,"Bearer "+token,userId,alertId)
        }
    }

    /**
     * Returns a single Coupon, which is a different model from the ApiResponseCouponDataModel
     * entries returned by getCouponsList.
     */
    suspend fun getCouponByid(schemeId: String,token:String,couponId: String):ResponseHolder<Coupon>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getCouponById(schemeId,"Bearer "+token,couponId)
        }
    }

    /**
     * filter is sent before the "-createdDate" literal; the caller builds it, and the service call
     * gets the Authorization value ahead of schemeId.
     */
    suspend fun getCouponsList(token:String,schemeId:String,userId: String,filter: String):ResponseHolder<ArrayList<ApiResponseCouponDataModel>>?
    {
            return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getCouponsList("Bearer "+token,schemeId,filter,"-createdDate")
        }
    }


    /**
     * Takes no filter; only the Authorization value, schemeId and the shared "-createdDate"
     * literal are sent.
     */
    suspend fun getRewardsList(token:String,schemeId:String):ResponseHolder<ArrayList<ApiResponseRewardDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getRewardsList("Bearer "+token,schemeId,"-createdDate")
        }
    }

    /**
     * Sends both userId and couponId, and the reply is an ApiResponseAddCouponDataModel rather
     * than a Coupon.
     */
    suspend fun addCouponToUserById(schemeId: String,token:String,userId: String,couponId: String):ResponseHolder<ApiResponseAddCouponDataModel>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.addCouponToUserById(schemeId,"Bearer "+token, userId,couponId)
        }
    }

    /**
     * Takes customerCouponId rather than couponId, and passes outletId as the last service
     * argument. The reply is typed Any.
     */
    suspend fun useCoupon(schemeId: String,token:String,customerCouponId: String,outletId:String):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.useCoupon(schemeId,"Bearer "+token,customerCouponId,outletId)
        }
    }

    /**
     * Forwards to couponToggleFavotite with the same customerCouponId that useCoupon takes, but
     * without an outlet.
     */
    suspend fun toggeleStateOfCoupon(schemeId: String,token:String,customerCouponId: String):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.couponToggleFavotite(schemeId, "Bearer "+token,customerCouponId)
        }
    }

    /**
     * Sends no token: username and password are wrapped in LoginRequestModel and posted with
     * schemeId through authUser.
     */
    suspend fun login(schemeId: String,login:String,pass: String):ResponseHolder<LoginResponseDataModel>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            val model = LoginRequestModel(
                username = login,
                password = pass
            )
            retrofit.authUser(schemeId,model)
        }
    }

    /**
     * Returns nothing, so the caller gets no sign of whether the logout worked. The wrapper's
     * result is thrown away, which is why its type argument is written explicitly instead of being
     * inferred from a return type.
     */
    suspend fun logout(token: String)
    {
        // The wrapper's result is discarded here, so its type argument is written explicitly.
        performWithErrorHandling<Any>(applicationContext) {
            RetrofitCreator.getRetrofit(baseUrl).logout("Bearer "+token)
        }
    }

    /**
     * A null result also counts as valid, because null?.isAuthError() gives null and null != true
     * is true. Any failure other than an auth error likewise returns true. Only a holder that
     * reports isAuthError() == true gives false.
     */
    suspend fun isTokenValid(schemeId: String, token: String):Boolean
    {
        return getLevelsList(token, schemeId)?.isAuthError() != true
    }

    /**
     * Sends userId inside ApiRequestDeactivateAccountModel. ReplaceWith points callers to the
     * two-argument overload below.
     */
    @Deprecated("Use ",ReplaceWith("deactivateAccount(schemeId, token)"))
    suspend fun deactivateAccount(schemeId: String,token: String,userId: String):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            val model= ApiRequestDeactivateAccountModel(userId)
            retrofit.deactivateCustomer(schemeId,"Bearer "+token,model)
        }
    }

    /**
     * Passes only schemeId and the Authorization value, with no body model. The result is declared
     * as a non-null ResponseHolder<Any>, unlike the nullable type of the deprecated overload.
     */
    suspend fun deactivateAccount(schemeId: String,token:String): ResponseHolder<Any> =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).deactivateCustomer(schemeId,"Bearer $token")
        }

    /**
     * Here token is the push token itself: it goes into the ApiRequestRegistedPushToken body
     * together with customerId. No "Bearer " value is built and no Authorization argument is
     * passed.
     */
    suspend fun registerPushToken(schemeId:String,token:String,userId: String):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            val registeredPushToken= ApiRequestRegistedPushToken(
               customerId = userId,
                token = token
            )
            retrofit.registerPushToken(schemeId,registeredPushToken)
        }
    }


    /**
     * Here token is the user's token and becomes the Authorization value, while notificationToken
     * is forwarded as a separate argument. This is the opposite of registerPushToken, where the
     * single token is the push token.
     */
    suspend fun unsubscribeNotifications(schemeId: String,token:String,notificationToken:String):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext){
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.unsubscribeNotifications(schemeId,"Bearer "+token,notificationToken)
        }


    }
    /**
     * Uses the same "-transactionDate" literal as loadTransactionsListByPage, so both methods pass
     * the same value. Note that filter comes before token in this signature.
     */
    suspend fun loadAllTransactionsList(schemeId:String, filter: String,token: String): ResponseHolder<ArrayList<ApiTransactionDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            // no page and page size: the whole list is requested
            retrofit.getTransactionsByPage(schemeId,"Bearer "+token, null,null,filter,"-transactionDate")
        }
    }

    /**
     * Page size is fixed at 10 and pageToDownload is passed through unchanged, so whether pages
     * start at 0 or 1 is left to the server. Unlike loadAllTransactionsList, token comes before
     * filter in this signature.
     */
    suspend fun loadTransactionsListByPage(schemeId:String,token: String, filter: String, pageToDownload: Int): ResponseHolder<ArrayList<ApiTransactionDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getTransactionsByPage(schemeId,"Bearer "+token, pageToDownload,10,filter,"-transactionDate")
        }
    }

    /**
     * token is the first parameter here, but schemeId is the first service argument, followed by
     * the Authorization value and then userId.
     */
    suspend fun getCustomersSchemes(token: String, schemeId: String, userId: String): ResponseHolder<ArrayList<ApiResponseSchemeModel>>? =
        performWithErrorHandling(applicationContext) {
            RetrofitCreator.getRetrofit(baseUrl).getCustomersSchemes(schemeId,"Bearer $token",userId)
        }

    /**
     * schemeId is sent twice: as a service argument and inside the ApiRequestNewCard body together
     * with customerId. No body is read from the reply.
     */
    suspend fun requestNewCard(token: String,schemeId: String,customerId: String):ResponseHolder<Unit>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            val card = ApiRequestNewCard(schemeId, customerId)
            retrofit.requestNewCard(
                    "Bearer $token",
                    schemeId,
                    card
            )
        }
    }

    /**
     * Sends no token: only the email, wrapped in ApiRequestEmailDataModel, is posted with
     * schemeId. The reply is typed String.
     */
    suspend fun requestRestoringPass(schemeId:String, email:String):ResponseHolder<String>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            val model= ApiRequestEmailDataModel(
                email = email
            )
            retrofit.requestRestoringPass(schemeId,model)
        }
    }



    /**
     * Sends no token: the caller's ApiRequestResetPassswordDataModel is forwarded unchanged with
     * schemeId.
     */
    suspend fun resetPassword(schemeId: String,resetPassData: ApiRequestResetPassswordDataModel):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.resetPassword(schemeId,resetPassData)
        }
    }

    /**
     * token is the last parameter here but the second service argument, between schemeId and the
     * body model.
     */
    suspend fun changePassword(schemeId: String,changePassDataModel: ApiRequestChangePassDataModel,token: String):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.changePassword(schemeId,"Bearer "+token,changePassDataModel)
        }
    }

    /**
     * filter is passed straight to getOutletsListByFilter, so whatever the caller builds decides
     * which outlets come back.
     */
    suspend fun getOutletsList(schemeId: String,token:String,filter:String):ResponseHolder<ArrayList<Outlet>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getOutletsListByFilter(schemeId,"Bearer "+token,filter)
        }
    }

    /**
     * Same argument layout as getOutletsList, but the reply is a list of
     * ApiResponseFranchiseDataModel.
     */
    suspend fun getFranchaise(schemeId: String,token:String,filter:String):ResponseHolder<ArrayList<ApiResponseFranchiseDataModel>>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getFranchise(schemeId,"Bearer "+token, filter)
        }
    }

    /**
     * Sends no token. The registration model is posted with schemeId and comes back as the same
     * model type; note the model comes first in this signature.
     */
    suspend fun register(registrationDataModel: ApiRegistrationDataModel,schemeId: String):ResponseHolder<ApiRegistrationDataModel>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.registerNewUser(
                    schemeId,
                    registrationDataModel
            )
        }
    }

    /**
     * The reply is typed Any, so no profile data is read here; getCustomerData returns the profile
     * model.
     */
    suspend fun updateCustomersData(token: String,schemeId: String,updatedUserData:ApiUserProfileDataModel):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.updateProfileData("Bearer $token",schemeId,updatedUserData)
        }
    }

    /**
     * Sends no token. The key, value and excludedCustomerId are forwarded in that order, and the
     * answer comes back as an ApiIsFieldExistsModel.
     */
    suspend fun isAdditionalFieldUnique(schemeId: String, additionalFieldKey: String, additionalFieldValue: String, excludedCustomerId: String): ResponseHolder<ApiIsFieldExistsModel>? =
        performWithErrorHandling(applicationContext) {
            RetrofitCreator.getRetrofit(baseUrl).isAdditionalFieldUnique(schemeId,additionalFieldKey,additionalFieldValue,excludedCustomerId)
        }



    /**
     * Passes the Authorization value first, then schemeId and customerId, and returns an
     * ApiUserProfileDataModel.
     */
    suspend fun getCustomerData(token: String, schemeId: String, customerId: String):ResponseHolder<ApiUserProfileDataModel>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.getCustomerData("Bearer "+token,schemeId,customerId)
        }
    }


    /**
     * The caller builds the multipart description and file. They are passed to
     * uploadProfilePicture by name after the positional schemeId, Authorization value and
     * customerId, and the reply is an ApiUserProfileDataModel.
     */
    suspend fun uploadProfileImage(token: String,customerId: String,description: RequestBody, file: MultipartBody.Part, schemeId: String):ResponseHolder<ApiUserProfileDataModel>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.uploadProfilePicture(schemeId,"Bearer $token", customerId, description = description, file = file)
        }
    }

    /**
     * Takes the same multipart pair as uploadProfileImage but no customer id, and the reply is an
     * ApiResponsePhotoUpload.
     */
    suspend fun uploadPhoto(token: String,description: RequestBody, file: MultipartBody.Part, schemeId: String):ResponseHolder<ApiResponsePhotoUpload>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.uploadPhoto(schemeId,"Bearer $token", description = description, file = file)
        }
    }


    /**
     * In this service call the Authorization value comes before schemeId.
     */
    suspend fun getProductsList(token: String, schemeId: String): ResponseHolder<ArrayList<ApiResponseProductDataModel>>? =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).getProductsList("Bearer $token",schemeId)
        }

    /**
     * The caller's ApiRequestCheckoutDataModel is forwarded unchanged, and the reply is typed Any.
     */
    suspend fun checkoutProduct(token: String, schemeId: String, checkoutDataModel: ApiRequestCheckoutDataModel):ResponseHolder<Any>?
    {
        return performWithErrorHandling(applicationContext) {
            val retrofit= RetrofitCreator.getRetrofit(baseUrl)
            retrofit.checkout(schemeId, "Bearer $token",checkoutDataModel)
        }
    }

    /**
     * Wraps phoneNumbers in ApiRequestMatchContactsDataModel as given; an empty list or repeated
     * numbers are not filtered out here.
     */
    suspend fun matchContactsWithLavaMembers(schemeId: String,token: String,phoneNumbers: ArrayList<String>): ResponseHolder<ApiResponseMatchContactsDataModel>? =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).matchContactsWithLavaMembers(
                schemeId,
                "Bearer $token",
                ApiRequestMatchContactsDataModel(phoneNumbers)
            )
        }

    /**
     * The caller builds filter, and it is forwarded as the last argument after the Authorization
     * value.
     */
    suspend fun getCurrencyPointConversionOverride(schemeId: String,token: String,filter: String):ResponseHolder<ArrayList<ApiResponseCoversionRate>>? =
            performWithErrorHandling(applicationContext) {
                        RetrofitCreator.getRetrofit(baseUrl).getCurrencyPointConversionOverride(schemeId, "Bearer $token", filter)
            }


            /**
             * The caller's email model is forwarded unchanged, and the reply is an
             * ApiResponseMessageDataModel, just as in inviteFriendBySms.
             */
            suspend fun performInviteFriendsByListOfEmails(userToken: String, schemeId: String, apiRequestInviteFriendsByEmailsDataModel: ApiRequestInviteFriendsByEmailsDataModel): ResponseHolder<ApiResponseMessageDataModel>? =
                        performWithErrorHandling(applicationContext) {
                                    RetrofitCreator.getRetrofit(baseUrl).performInviteFriendsByListOfEmails(schemeId, "Bearer $userToken", apiRequestInviteFriendsByEmailsDataModel)
                                    }

            /**
             * The caller builds the ApiRequestInviteFriendBySms body, and it is forwarded after
             * schemeId and the Authorization value.
             */
            suspend fun inviteFriendBySms(userToken: String, schemeId: String, inviteFriendData: ApiRequestInviteFriendBySms): ResponseHolder<ApiResponseMessageDataModel>? =
            performWithErrorHandling(applicationContext) {
                RetrofitCreator.getRetrofit(baseUrl).inviteFriendBySms(schemeId, "Bearer $userToken", inviteFriendData)
            }

            /**
             * The split model is forwarded unchanged to performTransactionSplitting, and the reply
             * is typed Any.
             */
            suspend fun splitTransaction(userToken: String, schemeId: String, transactionSplitRequestDataModel: ApiRequestTransationSplit): ResponseHolder<Any>? =
        performWithErrorHandling(applicationContext) {
            RetrofitCreator.getRetrofit(baseUrl).performTransactionSplitting(schemeId,"Bearer $userToken",transactionSplitRequestDataModel)
        }

        /**
         * Despite its type name, the ApiResponseSendPointDataModel argument is sent as the request
         * body of performSendPoints.
         */
        suspend fun sendPoints(userToken: String, schemeId: String, apiResponseSendPointDataModel: ApiResponseSendPointDataModel): ResponseHolder<Any>? =
                performWithErrorHandling(applicationContext) {
                            RetrofitCreator.getRetrofit(baseUrl).performSendPoints(schemeId, "Bearer $userToken", apiResponseSendPointDataModel)
                                }

        /**
         * The phone number is wrapped in RequestVerifyPhonePinModel, so callers pass only the raw
         * string.
         */
        suspend fun requestSendPin(userToken: String, schemeId: String, phoneNUmber: String): ResponseHolder<Any>? =
        performWithErrorHandling(applicationContext) {
            RetrofitCreator.getRetrofit(baseUrl).requestSendPin(schemeId, "Bearer $userToken", RequestVerifyPhonePinModel(phoneNUmber))
        }

        /**
         * The caller's ApiCheckVerificationPinModel is forwarded unchanged, and the result is an
         * ApiResponseCheckPinDataModel.
         */
        suspend fun checkVerificationPin(userToken: String, schemeId: String, verificationCheckModel: ApiCheckVerificationPinModel): ResponseHolder<ApiResponseCheckPinDataModel>? =
                performWithErrorHandling(applicationContext) {
                            RetrofitCreator.getRetrofit(baseUrl).checkVerificationPin(schemeId,"Bearer $userToken",verificationCheckModel)
        }

    /**
     * The message model goes after schemeId and the Authorization value, and the reply is typed
     * Any.
     */
    suspend fun sendMessage(token: String, schemeId: String, message: ApiRequestMessage): ResponseHolder<Any>? =
        performWithErrorHandling(applicationContext) {
            RetrofitCreator.getRetrofit(baseUrl).sendMessage(schemeId,"Bearer $token",message)
        }

    /**
     * Sends no token: schemeId is the only argument.
     */
    suspend fun getSchemeWithAdditionalFields(schemeId: String): ResponseHolder<ApiResponseSchemeWithAdditionalsModel>? =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).getSchemeWithAdditionalField(schemeId)
        }

    /**
     * Sends no token; locale is forwarded unchanged after schemeId.
     */
    suspend fun getTownsByLocale(schemeId: String, locale: String): ResponseHolder<ArrayList<ApiTown>>? =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).getTownsByLocale(schemeId,locale)
        }
    /**
     * Sends no token; key is forwarded unchanged after schemeId.
     */
    suspend fun getAdditionalSchemeFields(schemeId: String,key: String): ResponseHolder<ApiAdditionalSchemeFieldsResponseDataModel>? =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).getAdditionalSchemeFields(schemeId,key)
        }

    /**
     * Sends only schemeId and customerId, with no Authorization value in the call.
     */
    suspend fun suspendUserAccount(schemeId: String, customerId: String): ResponseHolder<Any>? =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).suspendUserAccount(schemeId,customerId)
        }

    /**
     * Like the two-argument deactivateAccount, this declares a non-null ResponseHolder. In this
     * service call the Authorization value comes before schemeId.
     */
    suspend fun updatePushToken(token: String, schemeId: String, tokenData: ApiReplacePushTokenDataModel): ResponseHolder<ApiReplacePushTokenResponseModel> =
        performWithErrorHandling(applicationContext){
            RetrofitCreator.getRetrofit(baseUrl).updatePushToken("Bearer $token",schemeId,tokenData)
        }

}
