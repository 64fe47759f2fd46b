/*
 * Holds one transaction as the UI shows it: the money amount with its sale currency, the points, a
 * type from ApiTransactionTypes and the redemption rate kept as text.
 */
package mt.think.whitelabelapp.repository.data_models

import java.util.ArrayList

import mt.think.loyalebasicapp.repository.models.api_models.Coupon
import mt.think.loyalebasicapp.repository.models.api_models.transaction.ApiOutletTransaction
import mt.think.loyalebasicapp.repository.models.api_models.transaction.Scheme
import mt.think.loyalebasicapp.utils.ApiTransactionTypes

/**
 * Scheme, outlet and couponsUsed are nullable, so readers must handle null, and transactionDate is
 * kept as an unparsed string.
 */
data class WhitelabelUiTransactionDataModel(

    val id: String,
    val moneyAmount: Double, // value
    val saleCurrency: String, //currency
    val pointsAmount: Int,
    val transactionType: ApiTransactionTypes,
    val redemptionRate: String,
    val scheme: Scheme?,
    val outlet: ApiOutletTransaction?,

    val customerId: String,
    val description: String,
    val transactionDate: String,
    val couponsUsed: ArrayList<Coupon>?
)
