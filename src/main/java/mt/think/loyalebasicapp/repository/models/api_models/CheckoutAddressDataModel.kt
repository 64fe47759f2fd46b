package mt.think.loyalebasicapp.repository.models.api_models

/**
 * All five fields are non-null, so an unused addressLine2 still needs a String.
 */
data class CheckoutAddressDataModel(
    val addressLine1: String,
    val addressLine2: String,
    val town: String,
    val postCode: String,
    val countryId: String
) {
    // Always null; kept out of the constructor so it is not part of equals/copy
    val state: Nothing? = null
}
