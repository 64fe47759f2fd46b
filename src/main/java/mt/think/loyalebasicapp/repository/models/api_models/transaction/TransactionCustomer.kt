package mt.think.loyalebasicapp.repository.models.api_models.transaction

import mt.think.loyalebasicapp.repository.models.api_models.user.ApiCustomer

/**
 * A customer named in a transaction (the owner, or the source or target of sent points).
 */
typealias TransactionCustomer = ApiCustomer
