/*
 * Holds a town's id, name and country code, all strings.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiTown (
    val id: String,
    val name: String,
    val countryCode: String
)
