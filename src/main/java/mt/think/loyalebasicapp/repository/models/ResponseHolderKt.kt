package mt.think.loyalebasicapp.repository.models

internal const val ERROR_CODE_INTERNAL_BACKEND = 500
internal const val ERROR_CODE_UNAUTH = 401

/**
 * Codes 0 and 1 mark client-side failures and cannot clash with HTTP statuses such as 401 or 500.
 */
internal const val INTERNET_CONNECTION_ERROR_CODE = 1
internal const val INTERNET_CONNECTION_ERROR = "Internet connection problem. Please, check you internet connection"

internal const val UNEXPECTED_ERROR_CODE = 0
internal const val UNEXPECTED_ERROR = "Unexpected error"
