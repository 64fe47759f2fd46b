/*
 * Maps loyalty API models into the UI models the white-label screens use, and maps the
 * registration form back into the API request model. The profile converter keeps the
 * ResponseHolder wrapper: a succeeded response becomes UI data, and a failed one keeps its error
 * code, messages and headers. The alert, transaction and outlet converters map plain lists item by
 * item in their original order. Missing optional API values mostly become empty strings or empty
 * Uris, so the UI models get non-null values. Dates go through the shared ISO 8601 helpers in both
 * directions.
 */
package mt.think.whitelabelapp.repository

import android.content.Context
import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import java.util.LinkedList
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.models.api_models.ApiAlertDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiAlertsLinkedResponseDataModel
import mt.think.loyalebasicapp.repository.models.api_models.Outlet
import mt.think.loyalebasicapp.repository.models.api_models.transaction.ApiTransactionDataModel
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiProfileAdditionalField
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiRegistrationAdditionalField
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiRegistrationCustomer
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiRegistrationDataModel
import mt.think.loyalebasicapp.repository.models.api_models.user.ApiUserProfileDataModel
import mt.think.loyalebasicapp.utils.ApiTransactionTypes
import mt.think.loyalebasicapp.utils.Gender
import mt.think.loyalebasicapp.utils.convertDateStringToIso8601Format
import mt.think.loyalebasicapp.utils.convertIso8601ToDateFormat
import mt.think.loyalebasicapp.utils.getDeviceData
import mt.think.loyalebasicapp.utils.getSignupPlatformDataForRegistration
import mt.think.loyalebasicapp.utils.getStringWithComasFromStringList
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.data_models.WhitelabelUiTransactionDataModel
import mt.think.whitelabelapp.ui.login.screen_registration.UiRegistrationDataModel
import mt.think.whitelabelapp.ui.main.screen_location_single_franchaise.UiOutletSingleFranchaiseModel
import mt.think.whitelabelapp.ui.main.screen_more_alerts.UiAlertDataModel
import mt.think.whitelabelapp.ui.main.screen_more_profile.UiProfileData

/**
 * Key for the ID card entry in the profile's additional fields. Registration and the profile
 * update send it as both key and name.
 */
const val ADDITIONAL_FIELD_ID_CARD = "IdCard"

/**
 * A succeeded response must carry both a payload and headers, because the non-null assertions
 * throw a NullPointerException if either is null. A null profile image becomes an empty Uri and a
 * null date of birth becomes "". The ID number is looked up among the additional fields, and null
 * address parts become "".
 */
fun convertApiToUiProfileResponse(apiResponseProfileData: ResponseHolder<ApiUserProfileDataModel>)
        : ResponseHolder<UiProfileData> {
    return if (apiResponseProfileData.isSucceed()){
        ResponseHolder.createSucceedResponse(
            UiProfileData(
                id = apiResponseProfileData.payload!!.customer.id,
                imageUri = apiResponseProfileData.payload.customer.profileImageUrl
                    ?.let { Uri.parse(it) } ?: Uri.parse(""),
                firstName = apiResponseProfileData.payload.customer.firstName,
                lastName = apiResponseProfileData.payload.customer.lastName,
                idNumber = getAdditionalFieldValueByKey(ADDITIONAL_FIELD_ID_CARD,
                    apiResponseProfileData.payload.additionalFields),
                dateOfBirth = apiResponseProfileData.payload.customer.dob
                    ?.let { convertIso8601ToDateFormat(it) } ?: "",
                gender = apiResponseProfileData.payload!!.customer.gender?.let {
                    // Gender maps by index value. A null gender falls back to FEMALE, a match on
                    // FEMALE's or MALE's index picks that value, and any other index becomes
                    // NON_BINARY.
                    when (apiResponseProfileData.payload.customer.gender) {
                        Gender.FEMALE.indexValue -> Gender.FEMALE
                        Gender.MALE.indexValue -> Gender.MALE
                        else -> Gender.NON_BINARY
                    }
                } ?: Gender.FEMALE,
                countryCode = apiResponseProfileData.payload.customer.areaCode,
                mobile = apiResponseProfileData.payload.customer.mobileNumber,
                email = apiResponseProfileData.payload.customer.email,
                enableNotification = apiResponseProfileData.payload.customer.marketingSub,
                address1 = apiResponseProfileData.payload.customer.addressLine1.orEmpty(),
                address2 = apiResponseProfileData.payload.customer.addressLine2.orEmpty(),
                town = apiResponseProfileData.payload.customer.town.orEmpty(),
                state = apiResponseProfileData.payload.customer.state.orEmpty(),
                postCode = apiResponseProfileData.payload.customer.postCode.orEmpty(),
                country = apiResponseProfileData.payload.customer.country.orEmpty()
            ),
            apiResponseProfileData.headers!!
        )
    }else {
        // The failure path passes the error code, messages and headers on unchanged, so callers
        // see the error the API returned.
        ResponseHolder.createFailedResponse(
            apiResponseProfileData.errorCode,
            apiResponseProfileData.errorMessages,
            apiResponseProfileData.headers
        )
    }
}

/**
 * Scans the list in order and returns the first matching entry's value, so with duplicate keys the
 * first one wins. A matching entry with a null value, no match, or an empty list all give "".
 */
fun getAdditionalFieldValueByKey(key: String,
                                 additionalFieldsData: ArrayList<ApiProfileAdditionalField>): String {
    additionalFieldsData.forEach {
        if (it.key==key) return it.value.orEmpty()
    }
    return ""
}


/**
 * Builds one UI alert per API alert in the same order. A null image URL becomes an empty Uri, null
 * title and text become "", and the created date is reformatted as the subtitle.
 */
fun convertApiToUiAlertModel(apiAlertsList: ArrayList<ApiAlertDataModel>)
        : ArrayList<UiAlertDataModel> {
    val alertsUiList = ArrayList<UiAlertDataModel>()
    apiAlertsList.forEach {
        alertsUiList.add(UiAlertDataModel(
            id = it.id,
            imgUri = it.imageUrl.let { Uri.parse(it ?: "") },
            title = it.title ?: "",
            subtitle = convertIso8601ToDateFormat(it.createdDate),
            text = it.text.orEmpty()
        ))
    }
    return alertsUiList
}

/**
 * Same mapping as convertApiToUiAlertModel, but each item wraps its alert, so the fields are read
 * from the nested alert. The opt-in annotation passes the experimental standard library
 * requirement on to callers.
 */
@ExperimentalStdlibApi
fun convertApiToUiAlertModelNew(apiAlertsList: ArrayList<ApiAlertsLinkedResponseDataModel>)
        : ArrayList<UiAlertDataModel> {
    val alertsUiList = ArrayList<UiAlertDataModel>()
    apiAlertsList.forEach {
        alertsUiList.add(UiAlertDataModel(
            id = it.alert.id,
            imgUri = it.alert.imageUrl.let { Uri.parse(it ?: "") },
            title = it.alert.title ?: "",
            subtitle = convertIso8601ToDateFormat(it.alert.createdDate),
            text = it.alert.text.orEmpty()
        ))
    }
    return alertsUiList
}

/**
 * A null input list returns null rather than an empty list. Otherwise each transaction is
 * converted in order and the result is copied into a new ArrayList, so an empty input gives an
 * empty list.
 */
fun convertListOfTransactionsApiToUi(
    apiTransactions: ArrayList<ApiTransactionDataModel>?,
    pointsPerCurrency: Int,
    context: Context
): ArrayList<WhitelabelUiTransactionDataModel>? {
    return apiTransactions?.run {
        val uiList = LinkedList<WhitelabelUiTransactionDataModel>()
        apiTransactions.forEach {
            uiList.add(convertTransactionApiToUi(it, pointsPerCurrency, context))
        }
        ArrayList(uiList)
    }
}

fun convertTransactionApiToUi(apiTransaction: ApiTransactionDataModel,
                              pointsPerCurrency: Int, context: Context): WhitelabelUiTransactionDataModel {
    // The rate label is built from pointsPerCurrency: for example, 10 gives "1€ = 10 " followed by
    // the pts string resource. Context is only used to read that resource. Null currency and
    // description become "", the point value goes through toInt(), and the date is reformatted for
    // display.
    return WhitelabelUiTransactionDataModel(
        apiTransaction.id,
        apiTransaction.monetaryValue,
        apiTransaction.saleCurrency ?: "",
        apiTransaction.pointValue.toInt(),
        when (apiTransaction.transactionType) {
            // The type code maps to the ApiTransactionTypes entry with the same index value, and
            // any unknown code becomes UNDEFINED instead of failing.
            ApiTransactionTypes.PURCHASE.indexValue -> ApiTransactionTypes.PURCHASE
            ApiTransactionTypes.POSITIVE_ADJUSTMENT.indexValue -> ApiTransactionTypes.POSITIVE_ADJUSTMENT
            ApiTransactionTypes.NEGATIVE_ADJUSTMENT.indexValue -> ApiTransactionTypes.NEGATIVE_ADJUSTMENT
            ApiTransactionTypes.REDEEM.indexValue -> ApiTransactionTypes.REDEEM
            ApiTransactionTypes.TOP_UP.indexValue -> ApiTransactionTypes.TOP_UP
            else -> ApiTransactionTypes.UNDEFINED
        },
        "1\u20ac = $pointsPerCurrency ${context.resources.getString(R.string.pts)}",
        apiTransaction.scheme,
        apiTransaction.outlet,
        apiTransaction.customerId,
        apiTransaction.description ?: "",
        convertIso8601ToDateFormat(apiTransaction.transactionDate),
        apiTransaction.couponsUsed
    )
}


/**
 * Sends exactly one additional field, the ID card number, with ADDITIONAL_FIELD_ID_CARD as both
 * key and name so the profile converter can later find it by that key. The date of birth is
 * converted back to ISO 8601, gender is sent as its index value, and signup platform and device
 * data come from the shared helpers.
 */
fun transformUiToApiUserRegistration(profileData: UiRegistrationDataModel): ApiRegistrationDataModel {
    return ApiRegistrationDataModel(
        additionalFields = ArrayList<ApiRegistrationAdditionalField>().apply {
            add(
                ApiRegistrationAdditionalField(
                    ADDITIONAL_FIELD_ID_CARD,
                    ADDITIONAL_FIELD_ID_CARD,
                    profileData.idNumber
                )
            )
        },
        customer = ApiRegistrationCustomer(
            areaCode = profileData.countryCode,
            dob = convertDateStringToIso8601Format(profileData.dateOfBirth),
            email = profileData.email,
            firstName = profileData.firstName,
            gender = profileData.gender.indexValue,
            lastName = profileData.lastName,
            marketingSub = profileData.enableNotification,
            mobileNumber = profileData.mobile,
            addressLine1 = profileData.address1,
            addressLine2 = profileData.address2,
            town = profileData.town,
            state = profileData.state,
            postCode = profileData.postCode,
            country = profileData.country,
            password = profileData.password,
            referralCode = profileData.referralCode,
            signUpPlatform = getSignupPlatformDataForRegistration(),
            device = getDeviceData()
        )
    )
}
fun transformApiToUiOutletsList(
    apiOutletsList: ArrayList<Outlet>
): ArrayList<UiOutletSingleFranchaiseModel> {
    return ArrayList(apiOutletsList.map {
        var dayHourTimeFormatted = ""
        // Each opening-hours entry is followed by a newline, so ["Mon 9-5", "Tue 9-5"] gives "Mon
        // 9-5\nTue 9-5\n" with a trailing newline, and an empty list gives "".
        it.openingHours.forEach {currentValue -> dayHourTimeFormatted += currentValue +"\n"}
        UiOutletSingleFranchaiseModel(
        outletId = it.id,
        outletName = it.name,
        imageUrl = it.imageUrl,
        franchiseId = it.franchiseId,
        latLng = it.coordinate?.let { coordinate -> LatLng(coordinate.latitude, coordinate.longitude) },
        addressString = getStringWithComasFromStringList(
            *arrayOf(it.address?.addressLine1, it.address?.addressLine2, it.address?.town)),
        facebook = it.facebook ?: "",
        telephone = it.phoneNumber ?: "",
        hours = dayHourTimeFormatted,
    )
    })
}
