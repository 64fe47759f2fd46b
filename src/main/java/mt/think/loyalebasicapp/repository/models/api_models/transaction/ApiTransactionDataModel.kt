/*
 * Holds one transaction record as immutable values: its amount and currency, line items, coupons,
 * point totals, customer, outlet and scheme, plus the split and points-transfer details. Being a
 * data class, equality, hashing and copy cover every constructor field.
 */
package mt.think.loyalebasicapp.repository.models.api_models.transaction

import mt.think.loyalebasicapp.repository.models.api_models.ApiTransactionSplitCutomerDataModel
import mt.think.loyalebasicapp.repository.models.api_models.Coupon

/**
 * Dates stay unparsed strings. The nullable fields may be absent, but id, customerId,
 * transactionType, transactionDate, createdDate, deleted and the money and point amounts must
 * always be present.
 */
data class ApiTransactionDataModel(
    @Deprecated("use monetaryValue instead")
    val value: String?,
    val id: String,
    val monetaryValue: Double,
    val saleCurrency: String?,
    val lineItems: List<LineItem>?,
    val couponsUsed: ArrayList<Coupon>?,
    val customerId: String,
    val customer: TransactionCustomer?,
    val transactionType: Int,
    val posId: String?,
    val posType: String?,
    val outletId: String?,
    val outlet: ApiOutletTransaction?,
    val pointValue: Double,
    val allocatedPointValue: Double,
    val cachedResultantPointValue: Double,
    val deleted: Boolean,
    val externalRefId: String?,
    val description: String?,
    val transactionDate: String,
    val createdBy: String?,
    val createdDate: String,
    val updatedBy: String?,
    val updatedDate: String?,
    val schemeId: String?,
    val scheme: Scheme?,
    val isSplitted: Boolean?,
    val splittedBetween: ArrayList<ApiTransactionSplitCutomerDataModel>?,
    val isSendPointsAction: Boolean?,
    val targetTransactionId: String?,
    val sourceTransactionId: String?,
    val sourceCustomer: TransactionCustomer?,
    val targetCustomer: TransactionCustomer?
)
