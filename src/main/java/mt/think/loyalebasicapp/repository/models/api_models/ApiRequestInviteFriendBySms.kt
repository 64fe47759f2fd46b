package mt.think.loyalebasicapp.repository.models.api_models

/**
 * Body of an invitation sent by SMS.
 */
data class ApiRequestInviteFriendBySms(
    val number: String
)
