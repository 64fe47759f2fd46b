/*
 * Holds one coupon's display data; its id is matched against the coupon id saved from a
 * notification.
 */
package mt.think.whitelabelapp.ui.main.screen_coupons

data class UiCouponDataModel(
    val id: String,
    val title: String,
    val subtitle: String,
    val text: String,
    val imageString: String,
    val barcodeImage: String
)
