/*
 * Groups code, email, password and its confirmation; nothing here checks that the two passwords
 * match.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestResetPassswordDataModel(
val code: String,
val confirmPassword: String,
val email: String,
val password: String
)
