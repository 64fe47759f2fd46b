/*
 * Wraps Retrofit calls so callers receive a ResponseHolder rather than an exception. Connectivity
 * is checked first, then the call runs, then the Retrofit Response becomes either a success holder
 * with body and headers or a failure holder with code, messages and headers. Error bodies are
 * parsed with Gson into a list of messages.
 */
package mt.think.loyalebasicapp.repository.network.network_utils

import android.content.Context
import android.net.ConnectivityManager

import com.google.gson.Gson

import mt.think.loyalebasicapp.repository.models.ErrorResponse
import mt.think.loyalebasicapp.repository.models.INTERNET_CONNECTION_ERROR
import mt.think.loyalebasicapp.repository.models.INTERNET_CONNECTION_ERROR_CODE
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.models.UNEXPECTED_ERROR
import mt.think.loyalebasicapp.repository.models.UNEXPECTED_ERROR_CODE

import retrofit2.Response

/**
 * Returns false when there is no active network or it is not connected, and also when context is
 * null, because casting a null service to ConnectivityManager throws and the catch turns that into
 * false.
 */
fun isConnectedToInternet(context: Context?): Boolean {
    return try {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        netInfo != null && netInfo.isConnected
    } catch (e: Exception) {
        false
    }
}


/**
 * The first try guards the connectivity check and the call itself, and the second guards reading
 * the response, so a failure in either stage becomes an UNEXPECTED_ERROR_CODE holder with null
 * headers.
 */
suspend fun <T> performWithErrorHandling(context: Context?, apiCall: suspend () -> Response<*>): ResponseHolder<T> {

    val response: Response<*>

    try {
        if (!isConnectedToInternet(context)) {
            return ResponseHolder.createFailedResponse(
                INTERNET_CONNECTION_ERROR_CODE,
                arrayListOf(INTERNET_CONNECTION_ERROR),
                null
            )
        } else {
            response = apiCall()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return ResponseHolder.createFailedResponse(UNEXPECTED_ERROR_CODE, arrayListOf(UNEXPECTED_ERROR), null)
    }

    return try {
        if (response.isSuccessful) {
            ResponseHolder.createSucceedResponse(response.body() as T, HashMap(response.headers().toMultimap()))
        } else {
            // If errorBody is null the !! throws, and Gson throws on malformed JSON; both land in
            // the catch below as an unexpected error.
            ResponseHolder.createFailedResponse(response.code(),
                getErrorMessageFromBodyJsonString(response.errorBody()?.string()!!), HashMap(response.headers().toMultimap()))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        ResponseHolder.createFailedResponse(UNEXPECTED_ERROR_CODE, arrayListOf(UNEXPECTED_ERROR), null)
    }

}

/**
 * Deserializes the whole error body into ErrorResponse and returns only its errors list.
 */
fun getErrorMessageFromBodyJsonString(jsonString: String): ArrayList<String> {
    return Gson().fromJson(jsonString, ErrorResponse::class.java).errors
}
