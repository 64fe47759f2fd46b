/*
 * Holds from and to numbers as strings plus a whole-number amount.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseSendPointDataModel(
    val fromNumber: String,
    val toNumber: String,
    val amount: Int
)
