package mt.think.loyalebasicapp.repository.models.api_models.transaction

import mt.think.loyalebasicapp.repository.models.api_models.Outlet

/**
 * The outlet where a transaction took place.
 */
typealias ApiOutletTransaction = Outlet
