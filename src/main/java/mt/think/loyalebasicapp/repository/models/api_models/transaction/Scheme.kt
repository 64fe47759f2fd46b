package mt.think.loyalebasicapp.repository.models.api_models.transaction

import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseSchemeModel

/**
 * The scheme a transaction belongs to.
 */
typealias Scheme = ApiResponseSchemeModel
