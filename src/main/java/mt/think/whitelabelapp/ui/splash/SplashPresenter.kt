package mt.think.whitelabelapp.ui.splash

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivityPresenter
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.MainActivity

class SplashPresenter(activity: SplashActivity) :
    BaseActivityPresenter(WhiteLabelRepository(activity)) {

    //variables
    override val activity: SplashActivity

    init {
        this.activity = activity
        // Both target screens are registered in init, so they are set before loadProperScreen can
        // be called.
        loginActivityClassName = LoginActivity::class.java
        mainActivityClassName = MainActivity::class.java
    }

    /**
     * loading the proper screen
     */
    fun loadProperScreen(extras: Bundle?) {

        // The token is read on Dispatchers.Default, off the main thread. The screen switch below
        // must return to Dispatchers.Main.
        // It runs in the splash's lifecycle scope, so closing the splash during the wait cancels it
        // and opens no other screen.
        activity.lifecycleScope.launch(Dispatchers.Default) {

            val userToken = repository.getUserToken()

            // The two-second hold comes after the token read, so the total splash time is the read
            // time plus 2000 ms.
            delay(2000)

            withContext(Dispatchers.Main) {
                // Any non-null token counts as logged in. Launch extras are passed only to the
                // main screen; the login screen opens without them.
                if (userToken != null)
                    showMainActivity(extras)
                else
                // if the access token is not available, show the login activity
                    showLoginScreen()
            }

        }

    }

}
