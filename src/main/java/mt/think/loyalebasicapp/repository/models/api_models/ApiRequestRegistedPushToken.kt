/*
 * Pairs a customer id string with a token string in one value.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestRegistedPushToken(
    val customerId: String,
val token: String
)
