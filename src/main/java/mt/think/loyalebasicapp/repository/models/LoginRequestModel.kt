package mt.think.loyalebasicapp.repository.models

/**
 * Login body: the credentials travel here, not in a header.
 */
data class LoginRequestModel(
    val username: String,
    val password: String
)
