/*
 * Adds three optional ids to the shared cache; clearFields resets them to null after clearing the
 * base fields.
 */
package mt.think.whitelabelapp.repository

import mt.think.loyalebasicapp.repository.DataCash

class WhiteLabelDataCash : DataCash() {
    var transactionId: String? = null
    var alertId: String? = null
    var couponId: String? = null

    override fun clearFields() {
        super.clearFields()
        transactionId = null
        alertId= null
        couponId = null
    }
}
