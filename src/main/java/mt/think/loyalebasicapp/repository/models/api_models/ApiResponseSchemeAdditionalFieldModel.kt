/*
 * Immutable value type holding a key/value pair tied to a schemeId.
 */
package mt.think.loyalebasicapp.repository.models.api_models

/**
 * No field here accepts null.
 */
data class ApiResponseSchemeAdditionalFieldModel(
    val id: String,
    val schemeId: String,
    val name: String,
    val key: String,
    val value: String,
    val updatedDate: String,
    val createdDate: String,
    val internal: Boolean
)
