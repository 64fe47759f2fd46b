/*
 * This presenter passes a WhiteLabelRepository for the activity to its base class and stores
 * MainActivity in mainActivityClassName.
 */
package mt.think.whitelabelapp.ui.login

import mt.think.loyalebasicapp.ui.ui_parents.BaseActivityPresenter
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.main.MainActivity

class LoginActivityPresenter(override val activity: LoginActivity) :
    BaseActivityPresenter(WhiteLabelRepository(activity)) {

    init {
        mainActivityClassName = MainActivity::class.java
    }
}
