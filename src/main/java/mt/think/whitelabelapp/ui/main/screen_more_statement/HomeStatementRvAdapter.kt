/*
 * Shows transaction records as rows in a RecyclerView: each row gets a type name, a subtitle of
 * town and date, the formatted points, and an icon and colour chosen by transaction type. The
 * presenter supplies the Activity used to name each type and receives row clicks. setData swaps in
 * a whole new list and redraws every row. Child views are looked up with findViewById on each
 * bind, because the holder keeps only the root view.
 */
package mt.think.whitelabelapp.ui.main.screen_more_statement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mt.think.loyalebasicapp.utils.ApiTransactionTypes
import mt.think.loyalebasicapp.utils.formatNumber
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.data_models.WhitelabelUiTransactionDataModel
import mt.think.whitelabelapp.utils.getTransactionNameByType

class HomeStatementRvAdapter(
    private var dataSet: ArrayList<WhitelabelUiTransactionDataModel>,
    private val presenter: StatementPresenter
) : RecyclerView.Adapter<HomeStatementRvAdapter.TransactionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false)
        return TransactionViewHolder(v)
    }

    override fun getItemCount(): Int = dataSet.size

    /**
     * Stores the caller's list reference as it is, without copying it, and then redraws every row.
     * Item animations are therefore not used.
     */
    fun setData(transactionsList: ArrayList<WhitelabelUiTransactionDataModel>) {
        dataSet = transactionsList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val transaction = dataSet[position]
        holder.view.findViewById<TextView>(R.id.item_transaction_title).text =
            transaction.transactionType.getTransactionNameByType(presenter.activity)
        holder.view.findViewById<TextView>(R.id.item_transaction_subtitle).text =
            StringBuilder().apply {
                transaction.outlet?.address?.town?.also {
                    append(it)
                    append(" ")
                }
                append(transaction.transactionDate)
            }.toString()
        holder.view.findViewById<TextView>(R.id.item_transaction_points).text =
            formatNumber(transaction.pointsAmount)

        // item color
        val color: Int = when (transaction.transactionType) {
            ApiTransactionTypes.REDEEM -> {
                holder.view.findViewById<ImageView>(R.id.item_transaction_logo).setImageResource(R.drawable.ic_redeem)

                R.color.colorAccent
            }
            ApiTransactionTypes.NEGATIVE_ADJUSTMENT -> {
                holder.view.findViewById<ImageView>(R.id.item_transaction_logo)
                    .setImageResource(R.drawable.ic_round_remove_24)

                R.color.colorTransactionNeg
            }
            else -> {
                holder.view.findViewById<ImageView>(R.id.item_transaction_logo)
                    .setImageResource(R.drawable.ic_purchase)

                R.color.colorPrimary
            }
        }
        // The same colour resource tints the points, the "pts" label and the logo background, so
        // the whole row reads as one transaction type.
        holder.view.findViewById<TextView>(R.id.item_transaction_points).setTextColor(
            holder.view.context.resources.getColor(
                color
            )
        )
        holder.view.findViewById<TextView>(R.id.item_transaction_points_pts).setTextColor(
            holder.view.context.resources.getColor(
                color
            )
        )
        holder.view.findViewById<ImageView>(R.id.item_transaction_logo).backgroundTintList =
            holder.view.context.resources.getColorStateList(color)

        // click
        holder.view.setOnClickListener {
            presenter.transactionSelected(transaction)
        }
    }

    class TransactionViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
