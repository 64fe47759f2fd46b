/*
 * Push token record returned by the backend, with its id and timestamps.
 */
package mt.think.loyalebasicapp.repository.models

data class ApiReplacePushTokenResponseModel(
    val id: String,
    val token: String,
    val updatedDate: String,
    val createdDate: String
)
