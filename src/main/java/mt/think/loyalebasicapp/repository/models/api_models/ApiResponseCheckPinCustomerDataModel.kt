/*
 * Two non-null Boolean flags; as a data class, instances compare by value.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseCheckPinCustomerDataModel(
    val emailVerified: Boolean,
    val mobileNumberVerified: Boolean
)
