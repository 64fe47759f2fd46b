package mt.think.whitelabelapp.repository.data_models

import android.net.Uri

/**
 * The customer's basic data shown on the home, coupons and barcode screens.
 */
data class UiBasicUserData(
    val userFirstName: String,
    val userLastName: String,
    val imageUri: Uri,
    val points: Int,
    val money: Double,
    val barCode: String
)
