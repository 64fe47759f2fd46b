/*
 * Groups a profile customer with its additional fields, which are held in a java.util.ArrayList
 * rather than a read-only List.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

import java.util.ArrayList

data class ApiUserProfileDataModel(
    val additionalFields: ArrayList<ApiProfileAdditionalField>,
    val customer: ApiProfileCustomer
)
