/*
 * Drives the more-menu screen. loadAndDisplayData shows a progress indicator and fetches the terms
 * link on a background coroutine. It then switches to the main thread to hide progress and either
 * toggle the terms row or handle the failure. initClicks binds each menu row to a private handler
 * that either follows a navigation action or, for logout, asks the activity presenter for a
 * confirmation dialog. Both methods take the already inflated view, so they run only after
 * inflation.
 */
package mt.think.whitelabelapp.ui.main.screen_more

import android.view.View
import android.widget.LinearLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter

class MorePresenter(fragment: MoreFragment): WhitelabelMainActivityBaseFragmentPresenter(fragment) {
    override fun loadAndDisplayData(view: View) {
        activityPresenter.showProgress()
        // The launched job is kept in the inherited job field, and the repository call runs on
        // Dispatchers.Default rather than the main thread.
        job = CoroutineScope(Dispatchers.Default).launch {
            val response = repository.getTermsConditionsLink()
            // Views may only be touched on the main thread, so progress and visibility changes
            // wait for this switch.
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if(response.isSucceed()) {
                    // Hide the terms entry when no terms link is configured
                    if(response.payload!!.isEmpty()){
                        view.findViewById<LinearLayout>(R.id.screen_more_terms).visibility = View.GONE
                        view.findViewById<View>(R.id.screen_more_terms_separator).visibility = View.GONE
                    }
                    else{
                        // The row and its separator always change together, so no stray separator
                        // is left behind; any non-empty link shows both.
                        view.findViewById<LinearLayout>(R.id.screen_more_terms).visibility = View.VISIBLE
                        view.findViewById<View>(R.id.screen_more_terms_separator).visibility = View.VISIBLE
                    }
                }
                else{
                    // A 401 status ends the session through performLogout; any other failure shows
                    // only the first error message.
                    if (response.errorCode != null && response.errorCode == 401) {
                        activityPresenter.performLogout()
                    } else {
                        activityPresenter.activity.showError(response.errorMessages!![0])
                    }
                }
            }
        }


    }

    fun initClicks(view: View){
        view.findViewById<LinearLayout>(R.id.screen_more_profile).setOnClickListener { profileClicked() }
        view.findViewById<LinearLayout>(R.id.screen_more_statement).setOnClickListener { statementClicked() }
        view.findViewById<LinearLayout>(R.id.screen_more_alerts).setOnClickListener { alertsClicked() }
        view.findViewById<LinearLayout>(R.id.screen_more_about_us).setOnClickListener { aboutUsClicked() }
        view.findViewById<LinearLayout>(R.id.screen_more_terms).setOnClickListener { termsClicked() }
        view.findViewById<LinearLayout>(R.id.screen_more_logout).setOnClickListener { clickedLogOut() }
    }

    /**
     * Unlike the 401 path above, a user-chosen logout goes through a confirmation dialog instead
     * of logging out at once.
     */
    private fun clickedLogOut(){
        activityPresenter.showLogoutDialog()
    }

    private fun profileClicked(){
        navigator.navigate(R.id.action_moreFragment_to_profileFragment)
    }

    private fun statementClicked(){
        navigator.navigate(R.id.action_moreFragment_to_statementFragment)
    }

    private fun alertsClicked(){
        navigator.navigate(R.id.action_moreFragment_to_alertsFragment)
    }

    private fun aboutUsClicked(){
        navigator.navigate(R.id.action_moreFragment_to_aboutUsFragment)
    }

    private fun faqClicked(){
        navigator.navigate(R.id.action_moreFragment_to_faqFragment)
    }

    private fun termsClicked(){
        navigator.navigate(R.id.action_moreFragment_to_termFragment)
    }
}
