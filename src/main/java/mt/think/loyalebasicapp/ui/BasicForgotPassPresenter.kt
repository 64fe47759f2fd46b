/*
 * Sends a password-restore request for an email on a background coroutine and reacts to the result
 * on the main thread. Both entry points reject an empty email with a localized error before any
 * progress is shown. One entry point handles success and failure inline, while the other keeps the
 * job and passes the response and view to doOnResult.
 */
package mt.think.loyalebasicapp.ui

import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.loyalebasicapp.R
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenter

@Deprecated("use BasicForgotPassPresenterV2")
open class BasicForgotPassPresenter(fragment: BaseFragment<*>)
    : BaseFragmentPresenter(fragment)
{
    /**
     * The fragment must already be attached to a BaseActivity when this presenter is built,
     * because this cast runs during construction.
     */
    override val activityPresenter = (fragment.activity as BaseActivity<*>).presenter
    /**
     * Must stay below activityPresenter, because it reads that field and property initializers
     * run in declaration order.
     */
    override val repository = activityPresenter.repository
    val activity = fragment.activity as BaseActivity<*>

    @Deprecated("Better use with dialog")
    fun performRestorePass(email: String) {
        if (email.isEmpty()) {
            val message = activity.getString(R.string.error_email_cant_be_empty)
            activity.showError(message)
        } else {
            activity.showProgress()
            CoroutineScope(Dispatchers.Default).launch {
                val repResponse = repository.requestRestoringPass(email)
                // Progress and error calls touch the UI, so they run back on the main dispatcher.
                withContext(Dispatchers.Main) {
                    activity.hideProgress()
                    if (repResponse.isSucceed) {
                        backToPrevScreen()
                    } else {
                        // A failed response is expected to carry at least one message, and only
                        // the first is shown.
                        activity.showError(repResponse.errorMessages!![0])
                    }
                }
            }
        }
    }

    fun performRestorePassWithSucceedDialog(email: String, view: View) {
        if (email.isEmpty()) {
            val message = activity.getString(R.string.error_email_cant_be_empty)
            activity.showError(message)
        } else {
            activity.showProgress()
            // Unlike performRestorePass, this job is kept in job.
            job =
                CoroutineScope(Dispatchers.Default).launch {
                    doOnResult(repository.requestRestoringPass(email), view)
                }
        }
    }

    /**
     * The payload is ignored, and the screen closes only after the user presses OK.
     */
    override fun handleSucceedResponse(payload: Any, view: View) {
        activity.showOkToActionDialog(
            title = getResString(R.string.your_password_has_been_successfully_reset),
            text = getResString(R.string.youll_shortly_receive_an_email_with_code_to_set_up_new_password),
            onOkPressedAction = { backToPrevScreen() }
        )
    }

}
