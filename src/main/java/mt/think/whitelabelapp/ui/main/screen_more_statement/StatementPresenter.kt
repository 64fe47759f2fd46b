/*
 * Loads the full transaction list on a background coroutine and then, on the main thread, hides
 * the progress indicator. On success it fills the statement RecyclerView; on a 401 it logs out;
 * otherwise it shows the first error message. It also forwards row clicks to the activity's
 * details screen and exposes the activity so the adapter can name transaction types.
 */
package mt.think.whitelabelapp.ui.main.screen_more_statement

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.data_models.WhitelabelUiTransactionDataModel
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter
import mt.think.whitelabelapp.utils.showTransactionDetails

class StatementPresenter(fragment: StatementFragment) :
    WhitelabelMainActivityBaseFragmentPresenter(fragment) {
    override fun loadAndDisplayData(view: View) {
        // show progressbar
        activityPresenter.showProgress()

        // The launched coroutine is kept in the inherited job field. The repository call runs on
        // the Default dispatcher, off the main thread.
        job = CoroutineScope(Dispatchers.Default).launch {
            val responseTransactions = repository.loadTransactionsFullList()

            // The progress UI, the views and the error display are all touched here, so this block
            // switches back to the Main dispatcher.
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()

                if (responseTransactions.isSucceed) {
                    displayTransactions(view, responseTransactions.payload!!)
                } else if (responseTransactions.errorCode != null && responseTransactions.errorCode == 401) {
                    // invalid token
                    activityPresenter.performLogout()
                } else
                    activityPresenter.activity.showError(responseTransactions.errorMessages!![0])

            }
        }
    }

    internal fun displayTransactions(
        view: View,
        transactionsList: ArrayList<WhitelabelUiTransactionDataModel>
    ) {
        // transactions adapter and layout manager
        val layoutManager = LinearLayoutManager(fragment.context)
        // A new adapter is built on each call rather than reusing setData. The adapter holds this
        // presenter so that row clicks come back here.
        val adapter = HomeStatementRvAdapter(transactionsList, this)

        // recycler view
        view.findViewById<RecyclerView>(R.id.fragment_statement_rv).also {
            it.layoutManager = layoutManager
            it.adapter = adapter
        }
    }

    /**
     * Called by the adapter when a row is tapped; it opens the details for that transaction on the
     * activity.
     */
    fun transactionSelected(transaction: WhitelabelUiTransactionDataModel) {
        activityPresenter.activity.showTransactionDetails(transaction)
    }

    /**
     * Read by the adapter on each bind to turn a transaction type into its display name.
     */
    val activity: Activity
        get() = activityPresenter.activity
}
