/*
 * Fragment base that owns a BaseFragmentV2-compatible presenter and stops its background work
 * whenever the fragment pauses.
 */
package mt.think.loyalebasicapp.ui.ui_parents

import androidx.fragment.app.Fragment

abstract class BaseFragmentV2<T : BaseFragmentPresenterV2<*>> : Fragment() {

    /**
     * Must be assigned before the first onPause, or the lateinit access throws.
     */
    lateinit var presenter: T

    //********<lifecycle>***********************************************

    override fun onPause() {
        super.onPause()
        presenter.cancelAllBackgroundJobs()
    }

    //********</lifecycle>**********************************************
}
