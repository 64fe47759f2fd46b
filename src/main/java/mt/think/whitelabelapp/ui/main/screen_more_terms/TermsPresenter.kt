/*
 * Fetches the terms and conditions link off the main thread and shows it in the screen's WebView.
 * A progress indicator is shown before the request and hidden once any response arrives. On
 * success the returned link loads with JavaScript enabled. An error code of 401 logs the user out,
 * and any other failure shows the first error message.
 */
package mt.think.whitelabelapp.ui.main.screen_more_terms

import android.view.View
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter

class TermsPresenter(fragment: TermFragment) :
    WhitelabelMainActivityBaseFragmentPresenter(fragment) {
    override fun loadAndDisplayData(view: View) {
        activityPresenter.showProgress()
        // The launched coroutine is kept in job.
        job = CoroutineScope(Dispatchers.Default).launch {
            val termsLinkResponse = repository.getTermsConditionsLink()
            // Views may only be touched on the main thread, so the result is handled there.
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if (termsLinkResponse.isSucceed()) {
                    view.findViewById<WebView>(R.id.fragment_term_webview).settings.javaScriptEnabled = true
                    view.findViewById<WebView>(R.id.fragment_term_webview).loadUrl(
                        termsLinkResponse.payload!!
                    )
                } else {
                    // 401: session is no longer valid
                    if (termsLinkResponse.errorCode != null && termsLinkResponse.errorCode == 401) {
                        activityPresenter.performLogout()
                    } else {
                        activityPresenter.activity.showError(termsLinkResponse.errorMessages!![0])
                    }
                }
            }
        }
    }
}
