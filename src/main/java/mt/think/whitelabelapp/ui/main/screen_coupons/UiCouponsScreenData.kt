/*
 * Pairs the user data with the coupon list that the repository returns together as the coupons
 * screen payload.
 */
package mt.think.whitelabelapp.ui.main.screen_coupons

import mt.think.whitelabelapp.repository.data_models.UiBasicUserData

data class UiCouponsScreenData(
    val uerData: UiBasicUserData,
    val couponsList: ArrayList<UiCouponDataModel>
)
