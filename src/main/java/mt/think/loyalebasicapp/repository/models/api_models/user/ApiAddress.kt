/*
 * Holds a postal address in which every part may be missing.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

data class ApiAddress(
    val addressLine1: String?,
    val addressLine2: String?,
    val countryId: String?,
    val postCode: String?,
    val town: String?,
    val state: String?
)
