/*
 * Base presenter that holds the repository plus the navigation, brightness, locale and logout
 * logic its BaseActivity calls into. Activity and permission results reach it through swappable
 * lambdas that the activity invokes from its callbacks.
 */
package mt.think.loyalebasicapp.ui.ui_parents

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mt.think.loyalebasicapp.repository.DataCash
import mt.think.loyalebasicapp.repository.Repository
import mt.think.loyalebasicapp.utils.setApplicationLanguage

abstract class BaseActivityPresenter(
        val repository: Repository<out DataCash>) {

    abstract val activity: BaseActivity<out BaseActivityPresenter>

    /**
     * Last brightness saved by setBrightnessToMaximum; 0.6f is used if the restore runs first.
     */
    private var usersBrightness = 0.6f

    // set these two vars to handle activity and permission results
    var onActivityResultHandler: (Int, Int, Intent?) -> Unit = { _, _, _ -> }
    var onPermissionResultHandler: (Int, Array<String>, IntArray) -> Unit = { _, _, _ -> }

    /**
     * Must be set before showLoginScreen or showMainActivity is called, otherwise the !! there
     * throws.
     */
    var loginActivityClassName: Class<*>? = null
    var mainActivityClassName: Class<*>? = null

    fun showProgress() {
        activity.showProgress()
    }

    fun hideProgress() {
        activity.hideProgress()
    }

    fun setBrightnessToMaximum() {
        usersBrightness = activity.window.attributes.screenBrightness
        activity.window.attributes.screenBrightness = 1f
        // Reassigning the attributes makes the window apply the changed brightness; editing the
        // object alone does not.
        activity.window.attributes = activity.window.attributes
    }

    fun setBrightnessBackToInitVal() {
        activity.window.attributes.screenBrightness = usersBrightness
        activity.window.attributes = activity.window.attributes
    }

    fun showLoginScreen() {
        showActivity(activity, loginActivityClassName!!, true, null)
    }

    fun showMainActivity(bundle: Bundle?) {
        showActivity(activity, mainActivityClassName!!,true, bundle)
    }

    fun showMainActivity() {
        showActivity(activity, mainActivityClassName!!,true,  null)
    }

    fun showActivity(activity: Activity, destinationClassName: Class<*>, toClearBackStack: Boolean,  bundle: Bundle?) {
        val intent = Intent(activity, destinationClassName)
        bundle?.let { intent.putExtras(it) }
        if (toClearBackStack) {
            // NEW_TASK together with CLEAR_TASK wipes the current task, so pressing back cannot
            // return to earlier screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        activity.startActivity(intent)
    }

    fun shouldShowDevLabel() = repository.shouldShowDevLabel()

    fun updateLocale() {
        with(repository) {
            // A null locale leaves the language unchanged.
            getLocale()?.let {
                setApplicationLanguage(it, activity)
            }
        }
    }

    fun performLogout() {
        // Logout runs in the background while the login screen opens at once, without waiting for
        // it to finish.
        GlobalScope.launch {
            repository.logout()
        }
        showLoginScreen()
    }

}
