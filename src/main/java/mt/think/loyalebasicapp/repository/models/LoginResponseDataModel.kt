package mt.think.loyalebasicapp.repository.models

/**
 * The token is sent back as "Bearer <token>" on later requests of the same customer.
 */
data class LoginResponseDataModel(
    val userId: String,
    val token: String
)
