/*
 * Bundles one transaction's money, points, type, scheme, outlet and coupon data into one value,
 * with scheme and outlet allowed to be null.
 */
package mt.think.loyalebasicapp.ui.ui_data_models

import mt.think.loyalebasicapp.repository.models.api_models.Coupon
import mt.think.loyalebasicapp.repository.models.api_models.Outlet
import mt.think.loyalebasicapp.repository.models.api_models.transaction.Scheme
import mt.think.loyalebasicapp.utils.ApiTransactionTypes

/**
 * Each use is flagged as deprecated; val fixes only the couponsUsed reference, since its ArrayList
 * contents stay mutable.
 */
@Deprecated("use app-specific class")
data class UiTransactionDataModel(
    val id: String,
    val moneyAmount: Double,
    val saleCurrency: String,
    val pointsAmount: Int,
    val apiTransactionType: ApiTransactionTypes,
    val scheme: Scheme?,
    val outlet: Outlet?,
    val customerId: String,
    val description: String,
    val expiredPointValue: Int,
    val transactionDate: String,
    val couponsUsed: ArrayList<Coupon>
)
