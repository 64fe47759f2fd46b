package mt.think.loyalebasicapp.repository.models.api_models

/**
 * Body of the verification pin check.
 */
data class ApiCheckVerificationPinModel(
    val pin: String
)
