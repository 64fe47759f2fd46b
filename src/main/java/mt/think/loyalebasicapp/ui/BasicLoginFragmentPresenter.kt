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
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenter

abstract class BasicLoginFragmentPresenter(fragment: BaseFragment<*>) : BaseFragmentPresenter(fragment) {

    // here we store a flag indicating if we should offer user to save credentials on next successful
    // login attempt. The offer is made only once
    private var shouldOfferUserToSaveCredentials = true
    /**
     * Reads the activity once, at construction, so the fragment must already be attached when this
     * presenter is created, or this throws.
     */
    private val activity = fragment.activity!! as BaseActivity<*>

    /**
     * Resolved at construction time; subclasses can override it to show their own message.
     */
    protected open val errorStringEmailPassEmpty: String = activity.getString(R.string.error_email_and_pass_cant_be_empty)

    fun tryToLoginWithSavedAccount() {
        // try to get last used account's credentials from smart lock
        val request = CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build()

        val credentialsClient = Credentials.getClient(activityPresenter.activity)

        credentialsClient.request(request).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // extract credentials from response
                val response = task.getResult()
                // Missing id or password become empty strings, so performLogin shows the
                // empty-field error instead of calling the repository.
                val email = response?.getCredential()?.getId() ?: ""
                val password = task.getResult()?.getCredential()?.getPassword() ?: ""
                performLogin(email, password)
            } else {
                // this will be called either if this is first app run and these is no credentials saved
                // or there is credentials for multiple accounts and user need to choose one of them
                val e = task.getException()
                if (e is ResolvableApiException) {
                    // Only RESOLUTION_REQUIRED opens the picker; any other resolvable status
                    // leaves the user on the login screen with no message.
                    if (e.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        // start resolution to let user choose one of saved credentials
                        try {
                            // request code 2: credentials picker
                            e.startResolutionForResult(activityPresenter.activity, 2)
                        } catch (ex: IntentSender.SendIntentException) {
                            // Nothing
                        }

                    }
                } else if (e is ApiException) {
                    // check inside apiException class to obtain more details about error.
                }
            }
        }
    }

    fun performLogin(email: String, pass: String) {
            val activity = fragment.activity!! as BaseActivity<*>
            if (email.isNotEmpty() && pass.isNotEmpty()) {
                activity.showProgress()
                // The repository call runs off the main thread, and all view updates below are
                // switched back to Main.
                GlobalScope.launch(Dispatchers.Default) {
                    val response = repository.performLogin(email = email, password = pass)
                    withContext(Dispatchers.Main) {
                        activityPresenter.hideProgress()
                        if (response.isSucceed) {
                            handleSucceedResponse(email = email, pass = pass)
                        } else {
                            // Auth errors show a local string; any other failure shows the first
                            // server message, which needs errorMessages to be non-null and
                            // non-empty.
                            val errorText = if (response.isAuthError)
                                getResString(R.string.error_wrong_email_pass) else
                                response.errorMessages!![0]
                            activity.showError(errorText)
                        }
                    }
                }
            } else {
                activity.showError(errorStringEmailPassEmpty)
            }

    }

    private fun handleSucceedResponse(email: String, pass: String) {
        // The flag lives in this presenter instance, so the save offer is made at most once per
        // presenter, and later successful logins skip it.
        if (shouldOfferUserToSaveCredentials) {
            // if we should offer user to save credentials - then we offer
            shouldOfferUserToSaveCredentials = false
            offerUserToSaveCredentials(email, pass)
        } else {
            // if we already offered them to save credentials in previous login attempt
            // we navigate directly to the screen shown after login
            showScreenAfterLogin()
        }
    }

    abstract fun showScreenAfterLogin()

    private fun offerUserToSaveCredentials(email: String, pass: String) {
        // offer user to save credentials to smart lock so they can log in automatically to this account
        // next time without entering login and password
        val credential = Credential.Builder(email).setPassword(pass).build()

        val credentialsClient = Credentials.getClient(activityPresenter.activity)
        // Every outcome ends in showScreenAfterLogin, either here or, after a started resolution,
        // in onActivityResult with request code 1.
        credentialsClient.save(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                showScreenAfterLogin()
            } else {
                val e = task.getException()
                if (e is ResolvableApiException) {
                    // Try to resolve the save request. This will create a dialog asking the user
                    // if they want to save their credentials.
                    try {
                        // request code 1: credentials save
                        e.startResolutionForResult(
                                activityPresenter.activity, 1)
                    } catch (ex: IntentSender.SendIntentException) {
                        // Could not resolve the request

                        showScreenAfterLogin()
                    }

                } else {
                    // Request has no resolution
                    showScreenAfterLogin()
                }
            }
        }
    }

    /**
     * Subclasses must forward activity results here, or the picker and save flows never continue.
     */
    protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handle the response from the credentials picker (2) and the credentials save (1) requests
        if (requestCode == 1) {
            // Proceeds whatever resultCode is, so declining the save dialog still leads to the
            // next screen.
            showScreenAfterLogin()
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)!!
            val email = credential.getId()
            // A credential without a password becomes an empty string, which performLogin rejects
            // with the empty-field error.
            val password = credential.getPassword() ?: ""
            performLogin(email, password)
        }

    }
}
