/*
 * Holds a coupon with its record and customer ids, remaining uses, favorite flag and untyped used
 * dates.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseAddCouponDataModel(
    val coupon: Coupon,
    val id: String,
    val customerId: String,
val usesLeft: Int,
val favorite: Boolean,
val usedDates: ArrayList<Any>
)
