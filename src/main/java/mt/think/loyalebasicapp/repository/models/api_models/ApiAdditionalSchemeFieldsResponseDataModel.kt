package mt.think.loyalebasicapp.repository.models.api_models

/**
 * Model for scheme additional field encapsulated in the response from the Loyale Server
 */
data class ApiAdditionalSchemeFieldsResponseDataModel(
    val createdDate: String,

    val customerId: String,

    val id: String,

    val internal: Boolean,

    val key: String,

    val name: String,

    val schemeId: String,

    val updatedDate: String,

    val value: String
)
