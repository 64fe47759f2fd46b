/*
 * Shows the splash layout, then lets the presenter choose and open the next screen, passing on the
 * launch extras, which may be null.
 */
package mt.think.whitelabelapp.ui.splash

import android.os.Bundle
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.whitelabelapp.R

class SplashActivity : BaseActivity<SplashPresenter>() {

    override val presenter = SplashPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Runs after setContentView, so the layout is set before the presenter switches screens.
        presenter.loadProperScreen(intent.extras)
    }

    /**
     * Both progress callbacks are empty, so no progress indicator is shown.
     */
    override fun showProgress() {

    }

    override fun hideProgress() {

    }
}
