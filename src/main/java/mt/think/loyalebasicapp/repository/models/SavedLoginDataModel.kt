package mt.think.loyalebasicapp.repository.models

/**
 * LocalStorage saves this model as a single JSON string under KEY_USER_LOGIN.
 */
data class SavedLoginDataModel(
    val email: String,
    val password: String
)
