/*
 * Carries one coupon's scheme, dates, use count, value and outlet ids as a data class with
 * generated equality and copy.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class Coupon (
    val id: String,
    val additionalFields: List<Any>,
    val createdDate: String,
    val description: String,
    val from: String,
    val imageUrl: String?,
    val initialNumberOfUses: Int,
    val name: String,
    val schemeId: String,
    val until: String?,
    val updatedDate: String,
    val valid: Boolean,
    val value: Int,
    val outletId: ArrayList<String>
){
    companion object{
        /**
         * Companion constant, reachable without a Coupon instance.
         */
        const val INFINITY_COUPON_VALID_DATE = "0001-01-01"
    }
}
