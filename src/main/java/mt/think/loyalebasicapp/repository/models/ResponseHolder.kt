package mt.think.loyalebasicapp.repository.models

import com.google.gson.Gson

/**
 * The status decides which fields are filled. A success carries the payload and headers. A failure
 * carries the code and messages and has a null payload.
 */
class ResponseHolder<T>(
    private val headers: HashMap<String, List<String>>?,
    private val status: ResponseStatus,
    private val payload: T?,
    private val errorCode: Int?,
    private val errorMessages: ArrayList<String>?
) {

    enum class ResponseStatus {
        SUCCEED,
        FAILED
    }


    companion object {

        fun <T> createSucceedResponse(
            payload: T,
            headers: HashMap<String, List<String>>
        ): ResponseHolder<T> {
            return ResponseHolder(headers, ResponseStatus.SUCCEED, payload, null, null)
        }


        fun <T> createFailedResponse(
            errorCode: Int?,
            errorMessages: ArrayList<String>?,
            headers: HashMap<String, List<String>>?
        ): ResponseHolder<T> {
            return ResponseHolder(headers, ResponseStatus.FAILED, null, errorCode, errorMessages)
        }


        /**
         * Builds a 401 failure without any server reply, so the headers are null. isAuthError() is
         * true for it.
         */
        fun <T> createUnautorizeError(): ResponseHolder<T> {
            val errorMessages = arrayListOf("Unauthorized")
            return ResponseHolder(
                null,
                ResponseStatus.FAILED,
                null,
                mt.think.loyalebasicapp.repository.models.ERROR_CODE_UNAUTH,
                errorMessages
            )
        }
    }


    fun getHeaders() = headers

    fun getStatus() = status

    fun getPayload() = payload

    fun getErrorCode() = errorCode

    fun getErrorMessages() = errorMessages

    fun isSucceed() = status == ResponseStatus.SUCCEED


    /**
     * True only when the status is FAILED and the code is 500. A succeeded holder never matches,
     * because its code is null.
     */
    fun isInternalBackendError() =
        status == ResponseStatus.FAILED && errorCode == mt.think.loyalebasicapp.repository.models.ERROR_CODE_INTERNAL_BACKEND


    fun isAuthError() =
        status == ResponseStatus.FAILED && errorCode == mt.think.loyalebasicapp.repository.models.ERROR_CODE_UNAUTH


    /**
     * Payload, messages and headers go through Gson. Null ones print as "null".
     */
    override fun toString() =
        "status: $status payload: ${Gson().toJson(payload)} error code: $errorCode error message: ${Gson().toJson(
            errorMessages
        )} headers: ${Gson().toJson(headers)} "
}
