/*
 * Carries the registration form's values as one immutable record.
 */
package mt.think.whitelabelapp.ui.login.screen_registration

import mt.think.loyalebasicapp.utils.Gender

/**
 * Every field is a non-null String except gender (a Gender) and enableNotification (a Boolean).
 */
data class UiRegistrationDataModel(
    val firstName: String,
    val lastName: String,
    val dateOfBirth: String,
    val gender: Gender,
    val countryCode: String,
    val mobile: String,
    val email: String,
    val password: String,
    val enableNotification: Boolean,
    val idNumber: String,
    val address1: String,
    val address2: String,
    val town: String,
    val state: String,
    val postCode: String,
    val country: String,
    val referralCode: String
)
