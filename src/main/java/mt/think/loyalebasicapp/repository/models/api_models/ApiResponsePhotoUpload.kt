/*
 * Immutable single-field wrapper holding one non-null url string.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponsePhotoUpload(
    val url: String
)
