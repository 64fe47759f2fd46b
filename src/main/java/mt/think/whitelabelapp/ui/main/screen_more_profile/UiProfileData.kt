/*
 * Holds one profile's fields, with the photo as a Uri, the gender as a Gender and the
 * enableNotification flag as a Boolean. Every other field is a non-null String. The generated
 * copy() changes chosen fields and keeps the rest.
 */
package mt.think.whitelabelapp.ui.main.screen_more_profile

import android.net.Uri
import mt.think.loyalebasicapp.utils.Gender

data class UiProfileData(
        val id: String,
        val imageUri: Uri,
        val firstName: String,
        val lastName: String,
        val idNumber: String,
        val dateOfBirth: String,
        val gender: Gender,
        val countryCode: String,
        val mobile: String,
        val email: String,
        val enableNotification: Boolean,
        val address1: String,
        val address2: String,
        val town: String,
        val state: String,
        val postCode: String,
        val country: String
)
