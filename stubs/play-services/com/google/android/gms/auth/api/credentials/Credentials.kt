// Stands in for Google's Smart Lock Credentials (play-services-auth), which needs the Google Play services app
// that no machine here has. No account is ever saved here: every request and save fails at once, with no resolution.
package com.google.android.gms.auth.api.credentials

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Credentials {
    @JvmStatic
    fun getClient(activity: Activity): CredentialsClient = CredentialsClient()
}

class CredentialsClient internal constructor() {

    /** Fails as Play services does when it holds no saved credential: sign-in required, nothing to resolve. */
    fun request(request: CredentialRequest): Task<CredentialRequestResponse> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

    /** Fails as a save does without Play services: the API is not connected, nothing to resolve. */
    fun save(credential: Credential): Task<Void> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED)))
}
