/*
 * Holds a mutable list of contact strings as one data-class value.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiRequestMatchContactsDataModel (
    val contacts: ArrayList<String>
)
