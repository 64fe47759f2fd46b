/*
 * Base fragment whose later-assigned presenter cancels all its background jobs whenever the
 * fragment pauses.
 */
package mt.think.loyalebasicapp.ui.ui_parents

import androidx.fragment.app.Fragment

@Deprecated("use BaseFragmentV2")
abstract class BaseFragment<T : BaseFragmentPresenter> : Fragment() {

    lateinit var presenter : T

    override fun onPause() {
        super.onPause()
        presenter.cancelAllBackgroundJobs()
    }
}
