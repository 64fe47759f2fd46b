package mt.think.whitelabelapp.ui.main.screen_more_profile

import mt.think.loyalebasicapp.utils.Gender

/**
 * The profile form's values as typed; dob is in dd/MM/yyyy.
 */
data class UiProfileUpdate(
        val firstName: String,
        val lastName: String,
        val dob: String,
        val gender: Gender,
        val email: String,
        val areaCode: String,
        val mobile: String,
        val enableNotification: Boolean,
        val address1: String,
        val address2: String,
        val town: String,
        val state: String,
        val postCode: String,
        val country: String,
        val idCardNumber: String
)
