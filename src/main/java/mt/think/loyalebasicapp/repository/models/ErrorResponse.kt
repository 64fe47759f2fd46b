/*
 * Error body with a numeric code, an identifier and a list of messages.
 */
package mt.think.loyalebasicapp.repository.models

data class ErrorResponse(
    val code: Int,
    val errorId: String,
    val errors: ArrayList<String>
)
