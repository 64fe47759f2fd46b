/*
 * Holds one customer's profile as an immutable data class. Identity, email and phone fields are
 * non-null; image, birth date, gender and address fields may be null.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

import java.util.ArrayList

/**
 * detailedLevels is a java.util.ArrayList that may be null, so readers must handle both a missing
 * list and an empty one.
 */
data class ApiProfileCustomer(
    val id: String,
    val profileImageUrl: String?,
    val firstName: String,
    val lastName: String,
    val dob: String?,
    val email: String,
    val gender: Int?,
    val areaCode: String,
    val mobileNumber: String,
    val addressLine1: String?,
    val addressLine2: String?,
    val town: String?,
    val state: String?,
    val postCode: String?,
    val country: String?,
    val marketingSub: Boolean,
    val detailedLevels: ArrayList<ApiDetailsLevel>?,
    val mobileNumberVerified: Boolean
)
