package mt.think.loyalebasicapp.repository.models.api_models.transaction

import mt.think.loyalebasicapp.repository.models.api_models.user.ApiAddress

/**
 * An outlet's address has the same shape as a customer's.
 */
typealias Address = ApiAddress
