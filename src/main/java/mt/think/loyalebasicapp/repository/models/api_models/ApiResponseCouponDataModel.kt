/*
 * Wraps a Coupon with ids, a favorite flag and two Int counters; from and to are Strings.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseCouponDataModel(
    val coupon: Coupon,
    val customerId: String,
    val favorite: Boolean,
    val id: String,
    val barCode: String,
    val usesLeft: Int,
    val initialNumberOfUses: Int,
    val to: String,
    val from: String
)
