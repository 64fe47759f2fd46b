/*
 * Holds one alert-to-customer link record, carrying the nested Alert and ApiCustomer objects
 * alongside their own id strings, a deletion flag and an integer status.
 */
package mt.think.loyalebasicapp.repository.models.api_models

import mt.think.loyalebasicapp.repository.models.api_models.user.ApiCustomer

data class ApiAlertsLinkedResponseDataModel(
    val alert: Alert,
    val alertId: String,
    val createdDate: String,
    val customer: ApiCustomer,
    val customerId: String,
    val id: String,
    val isDeleted: Boolean,
    val status: Int
)
