/*
 * Wraps a single customer coupon id string in a data class.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestToggleCouponState(val customerCouponId: String)
