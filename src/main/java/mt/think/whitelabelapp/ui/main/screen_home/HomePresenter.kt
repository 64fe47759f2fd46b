/*
 * Runs the home screen: it loads home data on a background coroutine, then on the main thread
 * fills the profile image, points and money labels and the transaction list. On failure it logs
 * out after a 401 and otherwise shows the first error message. After the list is shown, a
 * transaction id saved from a notification is looked up, cleared and opened in the details view if
 * it is found. Other entry points decide whether the push token is due for renewal and whether the
 * backend's required version calls for a blocking update dialog. Loading and the version check
 * both store their coroutine in the shared job field, so the later call replaces the earlier
 * reference.
 */
package mt.think.whitelabelapp.ui.main.screen_home

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.repository.models.ApiReplacePushTokenDataModel
import mt.think.loyalebasicapp.utils.formatMoney
import mt.think.loyalebasicapp.utils.formatNumber
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.data_models.UiBasicUserData
import mt.think.whitelabelapp.repository.data_models.WhitelabelUiTransactionDataModel
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter
import mt.think.whitelabelapp.utils.openLink
import mt.think.whitelabelapp.utils.showTransactionDetails

class HomePresenter(fragment: HomeFragment) : WhitelabelMainActivityBaseFragmentPresenter(fragment) {

    override fun loadAndDisplayData(view: View) {
        activityPresenter.showProgress()
        // The repository call runs on Dispatchers.Default, and all view work moves back to Main,
        // because Android views may only be changed on the main thread.
        job = CoroutineScope(Dispatchers.Default).launch {
            val homeDataResponse = repository.getDataForHomeScreen()
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if (homeDataResponse.isSucceed()) {
                    displayTransactions(
                        view,
                        homeDataResponse.payload!!.transactionsList
                    )
                    // This runs after displayTransactions and searches the same payload list, so a
                    // notification can only open a transaction that came back in this response.
                    showTransactionFromNotificationIfNeeded(
                        homeDataResponse.payload!!.transactionsList,
                    )
                    displayUserData(view, homeDataResponse.payload!!.userData)
                } else {
                    // An unauthorized response ends the session; any other failure shows only its
                    // first error message.
                    if (homeDataResponse.errorCode == 401)
                        activityPresenter.performLogout()
                    else
                        activityPresenter.activity
                            .showError(homeDataResponse.errorMessages!![0])
                }
            }
        }
    }

    private fun displayUserData(view: View, userData: UiBasicUserData) {
        // Picasso loads the image asynchronously, and both callbacks are empty, so a failed load
        // leaves the view as it was.
        Picasso.get().load(userData.imageUri)
            .into(
                view.findViewById<RoundedImageView>(R.id.fragment_home_profile_img),
                object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception?) {
                    }
                }
            )
        // For example, with 1500 points the label reads the formatted number, a space, then the
        // pts string resource.
        view.findViewById<TextView>(R.id.fragment_home_points).text =
            "${userData.points.formatNumber()} ${getResString(R.string.pts)}"
        view.findViewById<TextView>(R.id.fragment_home_euro).text = "€${userData.money.formatMoney()}"
    }

    private fun displayTransactions(
        view: View,
        transactionsList: ArrayList<WhitelabelUiTransactionDataModel>
    ) {
        // An empty list only shows the placeholder, and the RecyclerView gets no new adapter.
        if (transactionsList.isEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.fragment_home_no_transactions_message).visibility = View.VISIBLE
        } else {
            view.findViewById<ConstraintLayout>(R.id.fragment_home_no_transactions_message).visibility = View.GONE

            val linearlayoutmanager = LinearLayoutManager(fragment.context)
            val adapter = HomeStatementRvAdapter(transactionsList, this)
            val recyclerView = view.findViewById<RecyclerView>(R.id.fragment_home_rv)
            recyclerView.layoutManager = linearlayoutmanager
            recyclerView.adapter = adapter
        }
    }

    fun checkTimeForTokenRefresh() {
        val c = Calendar.getInstance()
        val date = c.time
        val oldDate = repository.getSavedDate()
        // A missing or zero timestamp is treated as a first run: the current date is stored and no
        // refresh happens.
        if (oldDate == null || oldDate == 0L) {
            repository.saveDate(date)
        } else {
            // This takes the current epoch milliseconds minus the saved value; for example, a
            // saved 1,000,000,000,000 and a current 1,001,300,000,000 give 1,300,000,000, which is
            // over the threshold and calls updateToken.
            val diff = date.time - oldDate
            //refresh the push token after roughly 14 days
            if (diff > 1209000000) {
                updateToken()
            }
        }
    }

    /**
     * The saved date and token change only when the backend accepts the new token, so after a
     * failure the old date stays and the next check tries again.
     */
    private fun updateToken() {
        try {
            // Deleting the current token first makes Firebase issue a fresh one, and the new token
            // is requested only after the deletion succeeds.
            FirebaseMessaging.getInstance().deleteToken().addOnSuccessListener {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val token = task.result
                        CoroutineScope(Dispatchers.Default).launch {
                            val userId =
                                repository.getLocallySavedUserId() ?: ""
                            // The request carries the previously saved token next to the new one;
                            // a missing user id or token becomes an empty string.
                            val apiUpdatePushTokenDataModel =
                                ApiReplacePushTokenDataModel(
                                    userId,
                                    repository.getSavedNotificationToken(),
                                    token ?: ""
                                )
                            val response =
                                repository.updatePushToken(apiUpdatePushTokenDataModel)

                            //show error message or save the refresh date and token into storage
                            withContext(Dispatchers.Main) {
                                activityPresenter.hideProgress()
                                if (response.isSucceed()) {
                                    val c = Calendar.getInstance()
                                    val date = c.time

                                    repository.saveDate(date)
                                    repository.saveNotificationToken(token ?: "")
                                } else {
                                    var errorMessage = ""
                                    // Every message is joined, each followed by a newline, unlike
                                    // the screen load, which shows only the first.
                                    response.errorMessages!!.forEach {
                                        errorMessage += "$it\n"
                                    }
                                    activityPresenter.activity
                                        .showErrorCustom(errorMessage)
                                }

                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while starting the Firebase calls reach this handler, because
            // the listeners run later.
            Log.e("error: ", e.message ?: e.toString())
        }
    }

    fun checkAppVersion(view: View) {
        job = CoroutineScope(Dispatchers.Default).launch {
            val response = repository.getAdditionalSchemeFields("Android:RequiredVersion")
            withContext(Dispatchers.Main) {
                if (response.isSucceed()) {
                    val data = response.payload
                    // A missing or non-numeric value becomes 0 and shows no dialog; for example,
                    // "7" gives 7 > 6 and shows the dialog, while "6" does not.
                    val versionNumber = data?.value?.toIntOrNull() ?: 0
                    if (versionNumber > 6) {
                        activityPresenter.activity
                            .showNotCancelableDialogWith("App update is required", "You are running an old version of app", "Update") {
                                openLink ("https://play.google.com/store/apps/details?id=com.example.rewards", activityPresenter.activity)
                        }
                    }
                } else {
                    // Internal backend errors pass silently for this check; any other failure
                    // shows its first message.
                    if (!response.isInternalBackendError()) activityPresenter.activity
                        .showError(response.errorMessages!![0])
                }
            }
        }
    }

    fun showProfilePage() {
        navigator.navigate(
            R.id.action_homeFragment_to_profileFragment
        )
    }

    fun showStatementPage() {
        navigator.navigate(R.id.action_homeFragment_to_statementFragment)
    }

    fun transactionSelected(transaction: WhitelabelUiTransactionDataModel) {
        activityPresenter.activity.showTransactionDetails(transaction)
    }

    private fun showTransactionFromNotificationIfNeeded(transactionsList: ArrayList<WhitelabelUiTransactionDataModel>) {
        // An empty id means no transaction from a notification is waiting to be opened.
        if (repository.getNotificationSelectedTransactionId().isNotEmpty()) {
            //get selected transaction
            val transactionId = repository.getNotificationSelectedTransactionId()
            var selectedTransaction = (transactionsList.find {
                it.id == transactionId
            })

            //clear the saved transaction id
            repository.cleanNotificationSelectedTransactionId()

            selectedTransaction?.let {
                transactionSelected(selectedTransaction)
            }
        }
    }

    fun getActivity(): Activity {
        return activityPresenter.activity
    }


}
