package mt.think.loyalebasicapp.repository.models.api_models

/**
 * Alert bound to a scheme, with a deep link target
 */

data class Alert(
    val createdDate: String,

    val deepLinkId: String,

    val deepLinkType: String,

    val id: String,

    val imageUrl: String,

    val schemeId: String,

    val subTitle: String,

    val text: String,

    val thumbnailUrl: String,

    val title: String,

    val updatedDate: String
)
