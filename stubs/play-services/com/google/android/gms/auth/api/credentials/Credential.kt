// Stands in for Google's Smart Lock Credentials (play-services-auth), which needs the Google Play services app
// that no machine here has. Callers use both the getter and the property forms of the Java API, so both exist.
package com.google.android.gms.auth.api.credentials

import android.os.Parcel
import android.os.Parcelable

class Credential private constructor(
    @get:JvmName("id") val id: String,
    @get:JvmName("password") val password: String?
) : Parcelable {

    fun getId(): String = id

    fun getPassword(): String? = password

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(password)
    }

    class Builder(private val id: String) {
        private var password: String? = null

        fun setPassword(password: String?): Builder = apply { this.password = password }

        fun build() = Credential(id, password)
    }

    companion object {
        const val EXTRA_KEY = "com.google.android.gms.credentials.Credential"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Credential> {
            override fun createFromParcel(source: Parcel) = Credential(source.readString()!!, source.readString())
            override fun newArray(size: Int) = arrayOfNulls<Credential>(size)
        }
    }
}

class CredentialRequest private constructor() {

    class Builder {
        fun setPasswordLoginSupported(supported: Boolean): Builder = this

        fun build() = CredentialRequest()
    }
}

class CredentialRequestResponse internal constructor(@get:JvmName("credential") val credential: Credential?) {

    fun getCredential(): Credential? = credential
}
