/*
 * Holds one level record from the API, linked to a tier and a scheme by id, with every amount,
 * period and date kept as a String.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiLevelDataModel (
    val id: String,
    val tierId: String,
    val schemeId: String,
    val name: String,
    val pointAllocationPerCurrency: String,
    val threshold: String,
    val pointExpiryPeriod: String,
    val pointRetentionPeriod: String,
    val guaranteedPeriod: String,
    val updatedDate: String,
    val createdDate: String
)
