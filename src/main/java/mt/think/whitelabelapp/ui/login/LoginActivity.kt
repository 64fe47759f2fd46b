/*
 * The login screen inflates activity_login and shows or removes its progress bar when showProgress
 * or hideProgress is called.
 */
package mt.think.whitelabelapp.ui.login

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_login.*
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.whitelabelapp.R

class LoginActivity : BaseActivity<LoginActivityPresenter>() {
    /**
     * This is built during construction, before onCreate, so no views exist yet when the presenter
     * is created.
     */
    override val presenter = LoginActivityPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    override fun hideProgress() {
        login_activity_progress_bar.visibility = View.GONE
    }

    override fun showProgress() {
        login_activity_progress_bar.visibility = View.VISIBLE
    }
}
