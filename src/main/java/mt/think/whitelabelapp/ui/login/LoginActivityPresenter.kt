package mt.think.whitelabelapp.ui.login

import mt.think.loyalebasicapp.ui.ui_parents.BaseActivityPresenter
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.main.MainActivity

class LoginActivityPresenter(private val activity: LoginActivity) :
    BaseActivityPresenter(WhiteLabelRepository(activity)) {

    override fun getActivity() = activity

    /**
     * Registers MainActivity with the base presenter as soon as this presenter is constructed.
     */
    init {
        setMainActivityClassName(MainActivity::class.java)
    }
}
