/*
 * Invites several email addresses at once for the current user, along with a callback URL.
 */
package mt.think.loyalebasicapp.repository.models.api_models

import java.util.ArrayList

data class ApiRequestInviteFriendsByEmailsDataModel(
    val CurrentUserEmail: String,
    val InviteEmails: ArrayList<String>,
    val CallbackUrl: String
)
