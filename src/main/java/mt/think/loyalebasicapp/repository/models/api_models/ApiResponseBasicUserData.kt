/*
 * Immutable holder of basic user data; imageUrl is its only nullable field, and money is a Double.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseBasicUserData(
    val barCode: String,
    val currency: String,
    val customerId: String,
    val firstName: String,
    val imageUrl: String?,
    val lastName: String,
    val money: Double,
    val points: Int,
    val tierColor: String
)
