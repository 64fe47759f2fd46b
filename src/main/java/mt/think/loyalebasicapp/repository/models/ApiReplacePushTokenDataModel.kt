/*
 * Request body for swapping a customer's old push token for a new one.
 */
package mt.think.loyalebasicapp.repository.models

data class ApiReplacePushTokenDataModel(
    val customerId: String,
    val oldPushToken: String,
    val newPushToken: String,
)
