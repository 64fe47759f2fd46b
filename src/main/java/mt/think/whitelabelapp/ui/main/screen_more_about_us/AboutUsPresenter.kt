/*
 * Loads the about-us text on a background coroutine and writes it into the screen's text view on
 * the main thread. Progress and errors are handled as in MorePresenter: a 401 logs out, and any
 * other failure shows the first error message. It also opens a fixed web address through an
 * ACTION_VIEW intent, and builds the version label from two string resources.
 */
package mt.think.whitelabelapp.ui.main.screen_more_about_us

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter

class AboutUsPresenter(fragment: AboutUsFragment): WhitelabelMainActivityBaseFragmentPresenter(fragment) {
    override fun loadAndDisplayData(view: View) {
        activityPresenter.showProgress()
        job = CoroutineScope(Dispatchers.Default).launch {
            val response = repository.getAboutUsText()
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if(response.isSucceed()) {
                    view.findViewById<TextView>(R.id.fragment_about_us_text).text = response.payload!!
                }
                else{
                    if (response.errorCode != null && response.errorCode == 401) {
                        activityPresenter.performLogout()
                    } else {
                        activityPresenter.activity.showError(response.errorMessages!![0])
                    }
                }
            }
        }

    }

    fun buildOnClicked(){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://builder.example")
        activityPresenter.activity.startActivity(intent)
    }

    fun displayVersionName(view: View) {
        var versionLabel = view.findViewById<TextView>(R.id.screen_about_us_version_number)
        // The label joins the version resource, a space, the version-name resource and a trailing
        // space, so "Version" and "1.0" give "Version 1.0 ".
        versionLabel.text = getResString(R.string.version) + " " + getResString(R.string.version_name) + " "
    }
}
