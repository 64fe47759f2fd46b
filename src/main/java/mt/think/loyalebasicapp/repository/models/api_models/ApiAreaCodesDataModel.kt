/*
 * Holds one area code entry as three strings: code, country and iso.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiAreaCodesDataModel(
    val code: String,
    val country: String,
    val iso: String
)
