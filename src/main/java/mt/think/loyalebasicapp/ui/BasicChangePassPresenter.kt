/*
 * Drives the change-password screen. It takes the repository from the hosting activity's
 * presenter, runs the password change in a background coroutine, then switches to the main thread
 * to act on the result. Success runs onSuccessHandler, an unauthorized code logs out through the
 * activity presenter, and other failures show every error message through the activity's
 * showError.
 */
package mt.think.loyalebasicapp.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.loyalebasicapp.repository.DataCash
import mt.think.loyalebasicapp.repository.Repository
import mt.think.loyalebasicapp.repository.models.ERROR_CODE_UNAUTH
import mt.think.loyalebasicapp.ui.ui_data_models.UiChangePassDataModel
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenter
import mt.think.loyalebasicapp.ui.ui_parents.MainActivityPresenterBase

open class BasicChangePassPresenter(fragment: BaseFragment<*>) : BaseFragmentPresenter(fragment) {

    /**
     * Requires an attached fragment whose activity is a BaseActivity with a
     * MainActivityPresenterBase presenter; otherwise construction throws.
     */
    override val activityPresenter: MainActivityPresenterBase = (fragment.activity!! as BaseActivity<*>).presenter
            as MainActivityPresenterBase

    /**
     * Must stay below activityPresenter because initializers run in order, and
     * activityPresenter would be null if this ran first.
     */
    override val repository: Repository<out DataCash> = activityPresenter.repository

    /**
     * Open so subclasses can replace the success action; by default it calls backToPrevScreen.
     */
    open val onSuccessHandler: () -> Unit = { backToPrevScreen() }

    fun performResetPassword(changePassData: UiChangePassDataModel) {

        job = GlobalScope.launch {
            val responsePassChange = repository.performChangePass(changePassData)

            withContext(Dispatchers.Main) {
                if (responsePassChange.isSucceed) {
                    onSuccessHandler.invoke()
                } else {
                    if (responsePassChange.errorCode != null && responsePassChange.errorCode == ERROR_CODE_UNAUTH) {
                        activityPresenter.performLogout()
                    } else {
                        // Each message gets a trailing newline, so ["a", "b"] becomes "a\nb\n".
                        val errorStringBuilder = StringBuilder()
                        responsePassChange.errorMessages!!.forEach {
                            errorStringBuilder.append("$it\n")
                        }
                        activityPresenter.activity.showError(errorStringBuilder.toString())
                    }
                }
            }
        }

    }


}
