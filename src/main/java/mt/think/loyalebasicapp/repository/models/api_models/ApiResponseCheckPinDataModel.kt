/*
 * Wraps one non-null ApiResponseCheckPinCustomerDataModel as its customer property.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseCheckPinDataModel(
    val customer: ApiResponseCheckPinCustomerDataModel
)
