/*
 * Lists transactions in a RecyclerView and adds one extra "view statement" row at the end. The
 * constructor and setData both append an UNDEFINED placeholder to the list. getItemViewType marks
 * that last placeholder as type 1, and onCreateViewHolder and onBindViewHolder use the type to
 * choose the layout and the binding. Transaction rows get a signed, coloured points value and an
 * icon. Taps on any row go to the HomePresenter.
 */
package mt.think.whitelabelapp.ui.main.screen_home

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

class HomeStatementRvAdapter(dataSet: ArrayList<WhitelabelUiTransactionDataModel>, private val presenter: HomePresenter) :
    RecyclerView.Adapter<HomeStatementRvAdapter.TransactionViewHolder>() {


    /**
     * Holds the caller's list plus one placeholder, so getItemCount is always the number of
     * transactions plus one; an empty list gives a single statement row.
     */
    private var dataSet: ArrayList<WhitelabelUiTransactionDataModel> = addViewStatementItem(dataSet)


    // appends a placeholder entry that is shown as the "view statement" row
    private fun addViewStatementItem(dataSet: ArrayList<WhitelabelUiTransactionDataModel>): ArrayList<WhitelabelUiTransactionDataModel> {
        // Adds to the list passed in, not to a copy, so the caller's list also grows by one; its
        // UNDEFINED type is what getItemViewType checks for.
        dataSet.add(
            WhitelabelUiTransactionDataModel(
                "", 0.0, "", 0, ApiTransactionTypes.UNDEFINED, "", null, null,
                "", "", "", ArrayList()
            )
        )
        return dataSet
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {


        val inflater = LayoutInflater.from(parent.context)

        // Type 0 gets the transaction layout; any other type, which is only 1 from
        // getItemViewType, gets the view-statement layout.
        val view: View = when (viewType) {
            0 -> {
                inflater.inflate(mt.think.whitelabelapp.R.layout.item_transaction, parent, false)
            }
            else -> {
                inflater.inflate(mt.think.whitelabelapp.R.layout.item_transaction_view_statement, parent, false)
            }
        }

        return TransactionViewHolder(view)
    }


    override fun getItemViewType(position: Int): Int {
        // The statement row is recognised only by being last and having UNDEFINED type. An
        // UNDEFINED entry elsewhere is a transaction row.
        return if (position == dataSet.size - 1 && dataSet[position].transactionType == ApiTransactionTypes.UNDEFINED) {
            // For example, with three transactions the list has four entries, so position 3
            // returns 1 and positions 0 to 2 return 0.
            1
        } else {
            0
        }
    }

    override fun getItemCount() = dataSet.size


    /**
     * Replaces the whole list, adds the new list's own placeholder, and redraws every row.
     */
    fun setData(transactionsList: ArrayList<WhitelabelUiTransactionDataModel>) {
        dataSet = addViewStatementItem(transactionsList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {

        val transaction = dataSet[position]
        // Binding branches on the row's view type, so each row is bound as the layout it got.
        if (getItemViewType(position) == 0) {
            val context = holder.view.context

            holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_title).text =
                transaction.transactionType.getTransactionNameByType(presenter.getActivity())
            holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_subtitle).text =
                StringBuilder().apply {
                    // When the outlet, its address or the town is null, the subtitle is just the
                    // transaction date; otherwise it is the town, a space, then the date.
                    transaction.outlet?.address?.town?.let {
                        append("$it ")
                    }
                    append(transaction.transactionDate)
                }.toString()
            // Each branch below overwrites this unsigned value with a signed one.
            holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_points).text =
                (transaction.pointsAmount).formatNumber()

            // Each branch sets the sign and the icon and yields a colour resource id; that id then
            // colours the points text and the pts label and tints the logo.
            val colorCodeRef = if (transaction.transactionType == ApiTransactionTypes.REDEEM) {
                holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_points).text =
                    "-" + (transaction.pointsAmount).formatNumber()
                holder.view.findViewById<ImageView>(mt.think.whitelabelapp.R.id.item_transaction_logo).setImageResource(mt.think.whitelabelapp.R.drawable.ic_redeem)

                mt.think.whitelabelapp.R.color.colorTransactionNeg

            } else if (transaction.transactionType == ApiTransactionTypes.NEGATIVE_ADJUSTMENT) {
                holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_points).text =
                    "-" + (transaction.pointsAmount).formatNumber()
                holder.view.findViewById<ImageView>(mt.think.whitelabelapp.R.id.item_transaction_logo)
                    .setImageResource(mt.think.whitelabelapp.R.drawable.ic_round_remove_24)

                mt.think.whitelabelapp.R.color.colorTransactionNeg
            } else {
                holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_points).text =
                    "+" + (transaction.pointsAmount).formatNumber()
                holder.view.findViewById<ImageView>(mt.think.whitelabelapp.R.id.item_transaction_logo)
                    .setImageResource(mt.think.whitelabelapp.R.drawable.ic_purchase)

                mt.think.whitelabelapp.R.color.colorTransactionPos
            }




            holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_points)
                .setTextColor(context.resources.getColor(colorCodeRef))
            holder.view.findViewById<TextView>(mt.think.whitelabelapp.R.id.item_transaction_points_pts)
                .setTextColor(context.resources.getColor(colorCodeRef))
            holder.view.findViewById<ImageView>(mt.think.whitelabelapp.R.id.item_transaction_logo).backgroundTintList =
                context.resources.getColorStateList(colorCodeRef)

            // The listener captures this row's transaction, and rebinding a recycled holder
            // replaces it with the new row's listener.
            holder.view.setOnClickListener { presenter.transactionSelected(transaction) }
        } else {
            // The statement row only gets a click listener; none of its views are filled in here.
            holder.view.setOnClickListener { presenter.showStatementPage() }
        }
    }


    class TransactionViewHolder(val view: View) : RecyclerView.ViewHolder(view)

}
