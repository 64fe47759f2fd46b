/*
 * Immutable data class grouping one scheme's values; equals, hashCode and copy cover all fourteen
 * constructor properties, with dates kept as strings.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseSchemeModel(
    val id: String,
    val name: String,
    val currency: String,
    val description: String,
    val website: String,
    val color: String,
    val imageUrl: String,
    val pointRedemptionPerCurrency: Double,
    val updatedDate: String,
    val createdDate: String,
    val inLoyale: Boolean,
    val hidden: Boolean,
    val connectionString: String,
    val rounding: Int
)
