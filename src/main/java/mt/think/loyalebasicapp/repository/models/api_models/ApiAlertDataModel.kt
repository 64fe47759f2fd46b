package mt.think.loyalebasicapp.repository.models.api_models

/**
 * Model for alerts encapsulated in the response from the Loyale Server
 */
data class ApiAlertDataModel(
    /** Alert Fields ***/
    val id: String,

    val title: String?,

    val schemeId: String,

    val subTitle: String?,

    val text: String?,

    val imageUrl: String?,

    val thumbnailUrl: String?,

    val updatedDate: String,

    val createdDate: String
)
