/*
 * Base presenter for fragments inside MainActivity. At construction it exposes the activity's
 * presenter and repository as their whitelabel types, so construction throws unless the fragment
 * is attached to a MainActivity.
 */
package mt.think.whitelabelapp.utils

import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenter
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.ui.main.MainActivityPresenter

abstract class WhitelabelMainActivityBaseFragmentPresenter(fragment: BaseFragment<*>) : BaseFragmentPresenter(fragment) {
    override val repository: WhiteLabelRepository
    override val activityPresenter: MainActivityPresenter

    init {
        activityPresenter = fragment.activity!!.let { (it as MainActivity).presenter }
        repository = activityPresenter.repository as WhiteLabelRepository
    }

}
