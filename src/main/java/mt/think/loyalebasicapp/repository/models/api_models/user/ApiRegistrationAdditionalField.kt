/*
 * Holds one extra registration field by key and name; its value may be null.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

data class ApiRegistrationAdditionalField(
    val key: String,
    val name: String,
    val value: String?
)
