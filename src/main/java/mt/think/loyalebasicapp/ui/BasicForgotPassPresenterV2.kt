/*
 * Sends a password-reset request for an email from a fragment: it rejects an empty email, shows
 * progress, calls the repository's requestRestoringPass on a background coroutine, then updates
 * the UI on the main thread. The older path goes back or shows the first error itself. The newer
 * path records the dialog style, stores the coroutine in the inherited job and passes the result
 * and view to the inherited doOnResult; handleSucceedResponse overrides the parent's success hook
 * and shows a dialog whose OK action goes back.
 */
package mt.think.loyalebasicapp.ui

import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.loyalebasicapp.R
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenterV2
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentV2

class BasicForgotPassPresenterV2(fragment: BaseFragmentV2<*>) :
    BaseFragmentPresenterV2<Any>(fragment) {

    /**
     * The cast throws ClassCastException if the host activity is not a BaseActivity.
     */
    override val activityPresenter = (fragment.activity as BaseActivity<*>).presenter
    override val repository = activityPresenter.repository
    val activity = fragment.activity as BaseActivity<*>

    // Chooses which success dialog style handleSucceedResponse shows
    private var inCustomDialog: Boolean = false

    @Deprecated("better use restore pass with succeed dialog")
    fun performRestorePass(email: String) {
        if (email.isEmpty()) {
            activity.showError(activity.getString(R.string.error_email_cant_be_empty))
            return
        }
        activity.showProgress()
        CoroutineScope(Dispatchers.Default).launch {
            val response = repository.requestRestoringPass(email)
            // Progress, errors and navigation touch views, so they run on the main dispatcher.
            withContext(Dispatchers.Main) {
                activity.hideProgress()
                if (response.isSucceed) {
                    backToPrevScreen()
                } else {
                    activity.showError(response.errorMessages!![0])
                }
            }
        }
    }
    fun performRestorePassWithSucceedDialog(email: String, inCustomDialog: Boolean, view: View) {
        if (email.isEmpty()) {
            activity.showError(activity.getString(R.string.error_email_cant_be_empty))
            return
        }
        // Set before launching so handleSucceedResponse uses this call's choice; a later call
        // overwrites it.
        this.inCustomDialog = inCustomDialog
        activity.showProgress()
        job = CoroutineScope(Dispatchers.Default).launch {
            val holder = repository.requestRestoringPass(email)
            doOnResult(holder, view)
        }
    }

    override fun handleSucceedResponse(payload: Any, view: View) {
        val title = getResString(R.string.your_password_has_been_successfully_reset)
        val message = getResString(R.string.youll_shortly_receive_an_email_with_code_to_set_up_new_password)
        // Both branches use the same title and message and differ only in the dialog method.
        if (inCustomDialog) {
            activity.showOkToActionDialogCustom(title, message) {
                backToPrevScreen()
            }
        } else {
            activity.showOkToActionDialog(title, message) {
                backToPrevScreen()
            }
        }
    }
}
