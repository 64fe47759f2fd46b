/*
 * Wraps the outcome of a backend call as either a success holding a payload and headers or a
 * failure holding an error code and messages. The companion factories set the status and fill only
 * the fields that fit it. The check methods test status and errorCode together, so a succeeded
 * response never counts as an error.
 */
package mt.think.loyalebasicapp.repository.models

import com.google.gson.Gson

/**
 * These match the HTTP status codes and are compared against errorCode.
 */
internal const val ERROR_CODE_INTERNAL_BACKEND = 500
internal const val ERROR_CODE_UNAUTH = 401

/**
 * The local codes 1 and 0 lie outside the HTTP status range, so they never clash with a server
 * code.
 */
internal const val INTERNET_CONNECTION_ERROR_CODE = 1
internal const val INTERNET_CONNECTION_ERROR = "Internet connection problem. Please, check you internet connection"

internal const val UNEXPECTED_ERROR_CODE = 0
internal const val UNEXPECTED_ERROR = "Unexpected error"

class ResponseHolder<T>(
    val headers: HashMap<String, List<String>>?,
    val status: ResponseStatus,
    val payload: T?,
    val errorCode: Int?,
    val errorMessages: ArrayList<String>?
) {

    enum class ResponseStatus {
        SUCCEED,
        FAILED
    }


    companion object {

        /**
         * errorCode and errorMessages stay null on success.
         */
        fun <T> createSucceedResponse(
            payload: T,
            headers: HashMap<String, List<String>>
        ): ResponseHolder<T> {
            return ResponseHolder(headers, ResponseStatus.SUCCEED, payload, null, null)
        }


        /**
         * errorCode may be null, and then neither isAuthError nor isInternalBackendError is true.
         */
        fun <T> createFailedResponse(
            errorCode: Int?,
            errorMessages: ArrayList<String>?,
            headers: HashMap<String, List<String>>?
        ): ResponseHolder<T> {
            return ResponseHolder(headers, ResponseStatus.FAILED, null, errorCode, errorMessages)
        }


        /**
         * Builds a 401 failure with no headers, which isAuthError treats the same as a 401 from
         * the server.
         */
        fun <T> createUnautorizeError(): ResponseHolder<T> {
            val errorMessages = arrayListOf("Unauthorized")
            return ResponseHolder(
                null,
                ResponseStatus.FAILED,
                null,
                ERROR_CODE_UNAUTH,
                errorMessages
            )
        }
    }


    fun isSucceed() = status == ResponseStatus.SUCCEED

    val isSucceed @JvmName("isSucceedValue") get() = isSucceed()


    fun isInternalBackendError() =
        status == ResponseStatus.FAILED && errorCode == ERROR_CODE_INTERNAL_BACKEND


    fun isAuthError() =
        status == ResponseStatus.FAILED && errorCode == ERROR_CODE_UNAUTH

    val isAuthError @JvmName("isAuthErrorValue") get() = isAuthError()


    /**
     * Each field is serialized with Gson on every call, and null fields print as "null".
     */
    override fun toString() =
        "status: $status payload: ${Gson().toJson(payload)} error code: $errorCode error message: ${Gson().toJson(
            errorMessages
        )} headers: ${Gson().toJson(headers)} "
}
