/*
 * Holds level, tier and scheme IDs plus created and updated date strings.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

data class ApiDetailsLevel(
    val levelId: String,
    val tierId: String,
    val schemeId: String,
    val createdDate: String,
    val updatedDate: String
)
