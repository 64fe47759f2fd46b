/*
 * Pairs one scheme with a mutable ArrayList of additional-field models.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseSchemeWithAdditionalsModel(
    val scheme: ApiResponseSchemeModel,
    val additionalFields: ArrayList<ApiResponseSchemeAdditionalFieldModel>
)
