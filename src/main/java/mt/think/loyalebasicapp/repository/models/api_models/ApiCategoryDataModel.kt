/*
 * Holds one category record, in which only imageUrl and schemeId may be null.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiCategoryDataModel(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val schemeId: String?
)
