/*
 * Wraps a single boolean answer stating whether a checked field exists.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiIsFieldExistsModel(
    val exists: Boolean
)
