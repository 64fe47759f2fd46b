/*
 * Password-change request body: the current password plus the new one entered twice.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestChangePassDataModel (
    val id: String,
    val currentPassword: String,
    val newPassword: String,
    val confirmNewPassword: String
)
