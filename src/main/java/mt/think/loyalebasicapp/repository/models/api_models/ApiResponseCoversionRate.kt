/*
 * Immutable record whose only Int is pointAllocationPerCurrency; every other field, dates
 * included, is a non-null String.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseCoversionRate(
    val id: String,
    val overridingId: String,
    val levelId: String,
    val pointAllocationPerCurrency: Int,
    val createdDate: String,
    val createdBy: String,
    val updatedDate: String,
    val updatedBy: String
)
