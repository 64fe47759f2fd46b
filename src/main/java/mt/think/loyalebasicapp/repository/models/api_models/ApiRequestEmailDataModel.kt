/*
 * Request body carrying a single email address.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestEmailDataModel(val email: String)
