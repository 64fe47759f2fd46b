/*
 * Bundles a customer id, message text, integer status and attachment strings into one value.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestMessage(
    val customerId: String,
val text: String ,
val status: Int ,
val attachments: ArrayList<String>
)
