/*
 * Bundles a registration customer with its additional fields in one immutable value.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

data class ApiRegistrationDataModel(
    val additionalFields: List<ApiRegistrationAdditionalField>,
    val customer: ApiRegistrationCustomer
)
