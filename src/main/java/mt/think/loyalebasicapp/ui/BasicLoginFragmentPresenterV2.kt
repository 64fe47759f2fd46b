/*
 * Runs a login screen's sign-in flow using the Google credentials API and the app's repository. A
 * saved credential is requested first. On success it goes straight to performLogin; if the user
 * must choose one, a picker is launched and its result comes back through onActivityResult with
 * request code 2. After the first successful login the user is offered to save the email and
 * password (request code 1), and every branch of that path ends in showScreenAfterLogin, either
 * directly or via onActivityResult. Subclasses supply showScreenAfterLogin.
 */
package mt.think.loyalebasicapp.ui

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.loyalebasicapp.R
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenterV2
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentV2

abstract class BasicLoginFragmentPresenterV2(
    fragment: BaseFragmentV2<*>
) : BaseFragmentPresenterV2<Any>(fragment) {

    private val activity: BaseActivity<*> = fragment.activity as BaseActivity<*>
    protected val errorStringEmailPassEmpty: String = activity.getString(R.string.error_email_and_pass_cant_be_empty)
    /**
     * Cleared before the save offer, so later successful logins in this instance skip the offer
     * and go straight to showScreenAfterLogin.
     */
    private var shouldOfferUserToSaveLogin = true

    fun tryToLoginWithSavedAccount() {
        Credentials.getClient(activityPresenter.activity).request(CredentialRequest.Builder().setPasswordLoginSupported(true).build())
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A missing id or password becomes an empty string, which performLogin rejects
                    // with the empty-field error before any repository call.
                    performLogin(
                        task.result?.credential?.id ?: "",
                        task.result?.credential?.password ?: ""
                    )
                } else {
                    val credentialException = task.exception
                    if (credentialException is ResolvableApiException) {
                        // Only RESOLUTION_REQUIRED launches the account picker; other failures,
                        // and a failed launch, leave the screen as it is with no message.
                        if (credentialException.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                // request code 2: picking a saved credential
                                credentialException.startResolutionForResult(
                                    activityPresenter.activity,
                                    2
                                )
                            } catch (ignored: IntentSender.SendIntentException) {
                            }
                        }
                    } else if (credentialException is ApiException) {
                    }
                }
            }
    }

    fun performLogin(email: String, pass: String) {
        val activity = fragment.activity as BaseActivity<*>
        // If either field is empty, the error is shown and progress and the network call are
        // skipped.
        if (email.isEmpty() || pass.isEmpty()) {
            activity.showError(errorStringEmailPassEmpty)
            return
        }

        activity.showProgress()
        // The repository call runs off the main thread, then switches back to Main because hiding
        // progress, showing errors and the Credentials calls touch the UI.
        GlobalScope.launch(Dispatchers.Default) {
            val response = repository.performLogin(email, pass)
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if (response.isSucceed) {
                    handleSucceedResponse(email, pass)
                } else {
                    // Auth failures get the fixed wrong-email/password text; any other failure
                    // shows the first entry of errorMessages, which must be non-null and non-empty
                    // here.
                    activity.showError(
                        if (response.isAuthError)
                            getResString(R.string.error_wrong_email_pass)
                        else response.errorMessages!![0]
                    )
                }
            }
        }
    }

    private fun handleSucceedResponse(email: String, pass: String) {
        if (shouldOfferUserToSaveLogin) {
            shouldOfferUserToSaveLogin = false
            offerUserToSaveCredentials(email, pass)
        } else
            showScreenAfterLogin()
    }

    private fun offerUserToSaveCredentials(email: String, pass: String) {
        // The email becomes the credential id, which is what performLogin later receives as the
        // email from a picked credential.
        val credential = Credential.Builder(email).setPassword(pass).build()
        Credentials.getClient(activityPresenter.activity).save(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    showScreenAfterLogin()
                } else {
                    val e = task.exception
                    // A resolvable failure shows a save confirmation, and navigation then waits
                    // for onActivityResult with code 1.
                    if (e is ResolvableApiException) {
                        try {
                            // request code 1: confirming credential save
                            e.startResolutionForResult(activityPresenter.activity, 1)
                        } catch (resolveException: IntentSender.SendIntentException) {
                            showScreenAfterLogin()
                        }

                    } else {
                        showScreenAfterLogin()
                    }
                }
            }
    }

    /**
     * Activity results must be forwarded here, or the save confirmation and picker flows never
     * continue. Code 1 navigates whatever the result code, so a declined save still proceeds. Code
     * 2 logs in only on RESULT_OK, and a picked credential with a null password becomes "" and is
     * rejected as empty.
     */
    protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            showScreenAfterLogin()
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            performLogin(credential!!.id, credential.password ?: "")
        }
    }

    abstract fun showScreenAfterLogin()

}
