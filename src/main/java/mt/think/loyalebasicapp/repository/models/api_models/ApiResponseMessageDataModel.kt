/*
 * Immutable single-field wrapper carrying one non-null message string.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseMessageDataModel(val message: String)
