package mt.think.loyalebasicapp.repository.models.api_models

/**
 * Carries only the id of the customer whose account is deactivated.
 */
data class ApiRequestDeactivateAccountModel(
    val customerId: String
)
