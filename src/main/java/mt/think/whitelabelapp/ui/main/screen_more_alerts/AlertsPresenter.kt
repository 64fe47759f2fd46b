package mt.think.whitelabelapp.ui.main.screen_more_alerts

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter

/***
 **************AlertsPresenter**************
 *
 * Business Logic layer for Alerts functionality.
 */
class AlertsPresenter(
    fragment: AlertsFragment
):  WhitelabelMainActivityBaseFragmentPresenter(
    fragment
) {

    private lateinit var alertsViewManager: RecyclerView.LayoutManager
    private lateinit var alertsViewAdapter: AlertsRvAdapter

    /***
     * Function to make call to repository to get alerts list and display data.
     */
    override fun loadAndDisplayData(view: View) {
        activityPresenter.showProgress()

        job = GlobalScope.launch {
            val alertsListResponse = repository.getAlertsLinked()

            // Results are handled on the main thread because views are touched here; progress is
            // hidden on both success and failure.
            withContext(Dispatchers.Main){
                activityPresenter.hideProgress()
                if (alertsListResponse.isSucceed()){
                    // A successful response must carry a non-null payload, or this throws.
                    displayAlerts(view, alertsListResponse.payload!!)
                }else{
                    // A 401 logs the user out instead of showing an error; any other failure shows
                    // only the first message, so errorMessages must be non-empty.
                    if (alertsListResponse.errorCode != null &&
                        alertsListResponse.errorCode == 401){
                        //user token is not exist, we must logout
                        activityPresenter.performLogout()
                    }else{
                        activityPresenter.activity.showError(alertsListResponse.errorMessages!![0])
                    }
                }
            }
        }

    }

    /**
     * This function displays actual data
     */
    internal fun displayAlerts(view: View, alertsList: ArrayList<UiAlertDataModel>){
        //setting adapter for Rv
        alertsViewManager = LinearLayoutManager(fragment.context)
        // Each call builds a new manager and adapter, so a reload replaces the whole list.
        alertsViewAdapter = AlertsRvAdapter(
            alertsList,
            this
        )
        view.findViewById<RecyclerView>(R.id.fragment_alerts_recycler).apply {
            // use a linear layout manager
            layoutManager = alertsViewManager

            // specify an viewAdapter
            adapter = alertsViewAdapter

        }
    }

}
