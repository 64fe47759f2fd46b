package mt.think.loyalebasicapp.repository.models.api_models

/**
 * A new card for the customer in the given scheme.
 */
data class ApiRequestNewCard(
    val schemeId: String,
    val customerId: String
)
