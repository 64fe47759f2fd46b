/*
 * Wraps a single integer visit count in a data class.
 */
package mt.think.loyalebasicapp.repository.models.api_models

data class ApiResponseVisitsNumber (
    val visits : Int
)
