/*
 * Sends a password-restore request for an email through the repository on a background coroutine
 * while a progress indicator is shown. One path hides progress itself and either goes back or
 * shows the first error. The other keeps the email and passes the result to doOnResult, and
 * handleSucceedResponse shows a dialog naming that email.
 */
package mt.think.whitelabelapp.ui.login.screen_forgot_pass

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenter
import mt.think.whitelabelapp.R

class ForgotPassPresenter(fragment: BaseFragment<*>) : BaseFragmentPresenter(fragment) {

    /**
     * The host activity must be a BaseActivity, or this cast throws when the presenter is
     * constructed.
     */
    override val activityPresenter = (fragment.activity as BaseActivity<*>).presenter
    override val repository = activityPresenter.repository
    private lateinit var email: String
    val activity = (fragment.activity as BaseActivity<*>)

    fun performRestorePass(email: String) {
        if (email.isEmpty()) {
            activity.showError(activity.getString(R.string.error_email_cant_be_empty))
            return
        }
        activity.showProgress()
        CoroutineScope(Dispatchers.Default).launch {
            val holder = repository.requestRestoringPass(email)
            // The network call runs on Dispatchers.Default, so UI updates switch back to the main
            // thread.
            withContext(Dispatchers.Main) {
                activity.hideProgress()
                if (holder.isSucceed) backToPrevScreen()
                else activity.showError(holder.errorMessages!![0])
            }
        }
    }

    fun performRestorePassWithSucceedDialog(email: String, view: View) {
        if (email.isEmpty()) {
            activity.showError(activity.getString(R.string.error_email_cant_be_empty))
            return
        }
        // Read later by handleSucceedResponse; since the field is lateinit, reading it before this
        // assignment throws.
        this.email = email
        activity.showProgress()

        job =
            CoroutineScope(Dispatchers.Default).launch {
        val holder = repository.requestRestoringPass(email)
        doOnResult(holder, view)
    }
    }

    override fun handleSucceedResponse(payload: Any, view: View) {
        // Pressing OK on the dialog returns to the previous screen.
        activity.showOkToActionDialog(
            getResString(R.string.your_password_has_been_successfully_reset),
            getResString(R.string.reset_pass_message) + " " + email
        ) { backToPrevScreen() }
    }
}
