package mt.think.whitelabelapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import mt.think.loyalebasicapp.utils.ApiTransactionTypes
import mt.think.whitelabelapp.R

/**
 * Opens the link with whatever app handles it, such as a browser.
 */
fun openLink(link: String, activity: Activity) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

/**
 * The localized name of the transaction type; UNDEFINED has none.
 */
fun ApiTransactionTypes.getTransactionNameByType(context: Context): String {
    return when (this) {
        ApiTransactionTypes.PURCHASE -> context.getString(R.string.transaction_purchase)
        ApiTransactionTypes.POSITIVE_ADJUSTMENT -> context.getString(R.string.transaction_positive_adjustment)
        ApiTransactionTypes.NEGATIVE_ADJUSTMENT -> context.getString(R.string.transaction_negative_adjustment)
        ApiTransactionTypes.REDEEM -> context.getString(R.string.transaction_redeem)
        ApiTransactionTypes.TOP_UP -> context.getString(R.string.transaction_top_up)
        else -> ""
    }
}

/**
 * One opening-hours entry per line.
 */
fun ArrayList<String>.getOpeningHours(): String {
    return joinToString("\n")
}
