/*
 * Immutable value type grouping ids, optional texts and images, dates and a hidden flag.
 */
package mt.think.loyalebasicapp.repository.models.api_models

import java.util.ArrayList

/**
 * Only name, description, imageUrl and both lists may be null.
 */
data class ApiResponseFranchiseDataModel(
    val id: String,
    val name: String?,
    val description: String?,
    val schemeId: String,
    val imageUrl: String?,
    val imageGallery: ArrayList<String>?,
    val categories: ArrayList<String>?,
    val updatedDate: String,
    val createdDate: String,
    val hidden: Boolean
)
