/*
 * Two FragmentActivity extensions show detail popups for a coupon and for a transaction. Each
 * inflates its layout with no parent, fills the views from the data model through synthetic view
 * references, and then passes the view to PopupWindowCreator anchored on the activity's
 * activity_main_base_view. The `activity` parameter defaults to the receiver, so the inflater,
 * strings and anchor view all come from that activity.
 */
package mt.think.whitelabelapp.utils

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.layout_coupon_details.view.*
import kotlinx.android.synthetic.main.layout_transaction_details.view.*
import mt.think.loyalebasicapp.utils.ApiTransactionTypes
import mt.think.loyalebasicapp.utils.formatMoney
import mt.think.loyalebasicapp.utils.formatNumber
import mt.think.loyalebasicapp.utils.popup_window_managers.PopupWindowCreator
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.data_models.WhitelabelUiTransactionDataModel
import mt.think.whitelabelapp.ui.main.screen_coupons.UiCouponDataModel

fun FragmentActivity.showCouponDetails(coupon: UiCouponDataModel, activity: FragmentActivity = this) {
    val popupViewer = PopupWindowCreator(activity)
    val popupContent = activity.layoutInflater.inflate(R.layout.layout_coupon_details, null)
    with(popupContent) {
        // Picasso loads both images from URIs parsed from the model's strings and sets them on the
        // views once loaded.
        Picasso.get().load(Uri.parse(coupon.imageString)).into(layout_coupon_img)
        Picasso.get().load(Uri.parse(coupon.barcodeImage)).into(layout_coupon_barcode_holder)
        layout_coupon_layout_title.text = coupon.title
        layout_coupon_layout_valid.text = coupon.subtitle
        layout_coupon_layout_text.text = coupon.text
        // The close button dismisses the same PopupWindowCreator instance that shows this content.
        with(layout_coupon_close_btn) {
            this.setOnClickListener {
                popupViewer.dismiss()
            }
        }
    }
    // The popup is shown only after every view has been filled.
    popupViewer.createAndShow(popupContent, activity.activity_main_base_view)
}

fun FragmentActivity.showTransactionDetails(transaction: WhitelabelUiTransactionDataModel, activity: FragmentActivity = this) {
    val popupViewer = PopupWindowCreator(activity)
    val popupContent = activity.layoutInflater.inflate(R.layout.layout_transaction_details, null)
    with(popupContent) {
        layout_transaction_title.text = transaction.transactionType.getTransactionNameByType(activity)
        layout_transaction_time.text = transaction.transactionDate

        // Purchases, positive adjustments and top-ups get the earned and spent labels; every other
        // type, including any not listed here, gets the deducted and redeemed labels.
        if (transaction.transactionType == ApiTransactionTypes.PURCHASE
            || transaction.transactionType == ApiTransactionTypes.POSITIVE_ADJUSTMENT
            || transaction.transactionType == ApiTransactionTypes.TOP_UP
        ) {
            layout_transaction_points_title.text = activity.resources.getString(R.string.points_earned)
            layout_transaction_money_title.text = activity.resources.getString(R.string.money_spent)
        } else {
            layout_transaction_points_title.text = activity.resources.getString(R.string.points_deducted)
            layout_transaction_money_title.text = activity.resources.getString(R.string.money_redeemed)
        }
        // The amount is formatted by formatMoney and always prefixed with a euro sign.
        layout_transaction_money.text = "€" + transaction.moneyAmount.formatMoney()
        layout_transaction_points.text = "${transaction.pointsAmount.formatNumber()} ${activity.resources.getString(
            R.string.pts)
        }"
        layout_transaction_redemption_rate.text = transaction.redemptionRate
        // Shows the outlet's town, or empty text if the outlet, its address or the town is null.
        layout_transaction_outlet_name.text = transaction.outlet?.address?.town ?: ""
    }
    popupViewer.createAndShow(popupContent, activity.activity_main_base_view)
}
