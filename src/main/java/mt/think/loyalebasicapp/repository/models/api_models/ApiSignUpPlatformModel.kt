package mt.think.loyalebasicapp.repository.models.api_models

/**
 * Sent as a JSON string in the registration's signUpPlatform field.
 */
data class ApiSignUpPlatformModel(
    val deviceOS: String,
    val deviceModel: String
)
