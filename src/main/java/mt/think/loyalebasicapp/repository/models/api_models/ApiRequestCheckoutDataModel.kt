/*
 * Checkout request for one customer and product, where the address may be null.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestCheckoutDataModel (
    val customerId: String,
    val productId: String,
    val address: CheckoutAddressDataModel?,
    val receiveBy: Int
){
    /**
     * These are body properties, so they are the same on every instance and are ignored by equals
     * and copy.
     */
    val outletId: String = "b9283e9b-b08f-4035-9771-eecbcac8e8fb"
    val posId: String = "headoffice"
    val processed: Boolean = false
    val externalTransactionId: Void? = null

}
