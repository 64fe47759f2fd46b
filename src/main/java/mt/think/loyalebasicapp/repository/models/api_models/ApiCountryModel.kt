/*
 * Holds one country record with its codes, currency details and three mutable string lists for
 * language names, native names and language codes.
 */
package mt.think.loyalebasicapp.repository.models.api_models

import java.util.ArrayList

data class ApiCountryModel (
    val id: String,
    val name: String,
    val alpha2Code: String,
    val alpha3Code: String,
    val callingCode: String,
    val currencyName: String,
    val currencyCode: String,
    val currencySymbol: String,
    val languageNames: ArrayList<String>,
    val nativeNames: ArrayList<String>,
    val languageCodes: ArrayList<String>
)
