/*
 * Immutable value type pairing a record's texts, counts and dates with ApiRewardsAdditionalField
 * entries.
 */
package mt.think.loyalebasicapp.repository.models.api_models

import java.util.ArrayList

/**
 * Only imageUrl may be null; the additionalFields list is required.
 */
data class ApiResponseRewardDataModel(
    val id: String,
    val name: String,
    val description: String,
    val initialNumberOfUses: Int,
    val imageUrl: String?,
    val pointsRequired: Int,
    val updatedDate: String,
    val createdDate: String,
    val additionalFields: ArrayList<ApiRewardsAdditionalField>
)
