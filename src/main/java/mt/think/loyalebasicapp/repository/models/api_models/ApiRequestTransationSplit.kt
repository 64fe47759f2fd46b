/*
 * Links a transaction id to number-and-integer-amount pairs; the nested pair class is not a data
 * class, so its instances compare by reference.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestTransationSplit (
    val transactionId: String,
    val amountsForUser: List<AmountsForUsers>

        )
{
   class AmountsForUsers(val number:String,val amount:Int)
}
