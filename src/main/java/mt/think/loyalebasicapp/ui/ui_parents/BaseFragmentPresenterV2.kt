/*
 * Generic fragment presenter where T is the payload type. handleDataLoading shows progress,
 * cancels any earlier load, then on Dispatchers.Default awaits getDataForFragment and passes the
 * result to doOnResult. doOnResult switches to Main, hides progress, and either gives the payload
 * to handleSucceedResponse, logs out on an auth error, or shows an error. Subclasses that call
 * handleDataLoading must override both open hooks, since their defaults throw NotImplementedError.
 */
package mt.think.loyalebasicapp.ui.ui_parents

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.repository.DataCash
import mt.think.loyalebasicapp.repository.Repository
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.utils.JobCancelable

abstract class BaseFragmentPresenterV2<T>(val fragment: BaseFragmentV2<*>) :
    JobCancelable {

    protected val navigator: NavController = fragment.findNavController()
    protected var job: Job? = null
    abstract val repository: Repository<out DataCash>
    abstract val activityPresenter: BaseActivityPresenter

    fun handleDataLoading(view: View) {
        activityPresenter.showProgress()
        // Cancelling before relaunching means a quick second call drops the stale request, so only
        // the newest response reaches the view.
        job?.cancel()
        // A standalone scope with no parent, so the stored job is the only handle for stopping
        // this work.
        job = CoroutineScope(Dispatchers.Default).launch {
            val response = getDataForFragment()
            doOnResult(response, view)
        }

    }

    protected open suspend fun getDataForFragment(): ResponseHolder<T> {
        TODO("implement in case of use")
    }

    protected open fun handleSucceedResponse(payload: T, view: View): Unit {
        TODO("implement in case of use")
    }

    fun backToPrevScreen() {
        navigator.popBackStack()
    }

    override fun cancelAllBackgroundJobs() {
        job?.cancel()
    }

    // data loader
    @Deprecated("to use with api call use [BaseFragmentPresenterV2.handleDataLoading]")
    open fun loadAndDisplayData(view: View) {
    }

    //actual response handling
    protected suspend fun doOnResult(response: ResponseHolder<*>, view: View) {
        withContext(Dispatchers.Main) {
            activityPresenter.hideProgress()
            if (response.isSucceed()) {
                // The cast to T is unchecked, so a payload of another type fails later, where
                // handleSucceedResponse uses it.
                handleSucceedResponse(response.payload!! as T, view)
            } else {
                if (response.isAuthError()) {
                    activityPresenter.performLogout()
                } else {
                    // Only the first message in errorMessages is shown.
                    activityPresenter.activity.showError(response.errorMessages!![0])
                }
            }
        }
    }

    //********<get string>***********************************************

    fun getResString(resId: Int): String {
        return fragment.activity!!.getString(resId)
    }
    //********</get string>**********************************************

}
