/*
 * Base presenter for a fragment that turns a finished ResponseHolder into UI work. doOnResult
 * hides the activity's progress indicator, then hands the payload to handleSucceedResponse, logs
 * out on an auth error, or shows the first error message. Subclasses supply the repository and
 * activity presenter and keep their background coroutine in job, which cancelAllBackgroundJobs
 * cancels.
 */
package mt.think.loyalebasicapp.ui.ui_parents

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.repository.DataCash
import mt.think.loyalebasicapp.repository.Repository
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.utils.JobCancelable

@Deprecated("use BaseFragmentPresenterV2")
abstract class BaseFragmentPresenter(protected val fragment: BaseFragment<*>) :
    JobCancelable {

    /**
     * Resolved once, when the presenter is built, so the fragment must already be hosted by a
     * navigation host at that point; findNavController throws otherwise.
     */
    protected val navigator: NavController = fragment.findNavController()
    /**
     * Holds one job only, so a later assignment replaces the reference and cancelAllBackgroundJobs
     * can no longer reach the earlier job.
     */
    protected var job: Job? = null
    abstract val repository: Repository<out DataCash>
    abstract val activityPresenter: BaseActivityPresenter

    fun backToPrevScreen() {
        navigator.popBackStack()
    }

    override fun cancelAllBackgroundJobs() {
        job?.cancel()
    }

    // data loader
    @Deprecated("use BaseFragmentPresenterV2 methods")
    open fun loadAndDisplayData(view: View) {
    }

    //actual response handling
    protected suspend fun doOnResult(response: ResponseHolder<*>, view: View) {
        // Runs the branches on the main thread whatever dispatcher the caller is on, because they
        // touch progress UI and views.
        withContext(Dispatchers.Main) {
            activityPresenter.hideProgress()
            if (response.isSucceed()) {
                handleSucceedResponse(response.payload!!, view)
            } else {
                if (response.isAuthError()) {
                    activityPresenter.performLogout()
                } else {
                    activityPresenter.activity.showError(response.errorMessages!![0])
                }
            }
        }
    }

    /**
     * Does nothing unless overridden, so a success is silently ignored by default.
     */
    protected open fun handleSucceedResponse(payload: Any, view: View) {}

    //********<get string>***********************************************

    fun getResString(resId: Int): String {
        return fragment.activity!!.getString(resId)
    }
    //********</get string>**********************************************

}
