/*
 * Request body naming one friend to invite by email, name and surname.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestInviteFriendDataModel(
    val inviteEmail: String,
    val name: String,
    val surname: String
)
