package mt.think.loyalebasicapp.utils

/**
 * indexValue is the transactionType number the server sends.
 */
enum class ApiTransactionTypes(val indexValue: Int) {
    PURCHASE(0), POSITIVE_ADJUSTMENT(1), NEGATIVE_ADJUSTMENT(2), REDEEM(3), TOP_UP(4), UNDEFINED(-1)
}
