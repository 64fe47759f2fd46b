/*
 * Carries what a new customer submits at registration: non-null name, email, phone and password,
 * plus optional birth date, gender, address, referral and platform fields.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

/**
 * Unlike ApiProfileCustomer, it has no id or verification flag, and it requires a DeviceDataModel.
 */
data class ApiRegistrationCustomer(
    val areaCode: String,
    val dob: String?,
    val email: String,
    val firstName: String,
    val gender: Int?,
    val lastName: String,
    val marketingSub: Boolean,
    val mobileNumber: String,
    val addressLine1:String?,
    val addressLine2:String?,
    val town:String?,
    val state:String?,
    val postCode:String?,
    val country:String?,
    val password: String,
    val referralCode: String?,
    val signUpPlatform:String?,
    val device: DeviceDataModel
)
