/*
 * User id and auth token pair that LocalStorage saves as one JSON string.
 */
package mt.think.loyalebasicapp.repository.models

data class UserIdAuthTokenLocalStorageDataModel(
    val userId: String,
    val authToken: String
)
