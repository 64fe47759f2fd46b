/*
 * Data class carrying one number string and nothing else.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class RequestVerifyPhonePinModel (
    val number: String
)
