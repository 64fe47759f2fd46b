/*
 * Defines the gender choices with display labels and indices, and converts between labels and enum
 * values for selection lists.
 */
package mt.think.loyalebasicapp.utils

import java.util.Locale

enum class Gender(val textValue: String, val indexValue: Int) {
    MALE("Male", 0), FEMALE("Female", 1), NON_BINARY("Non-binary", 2), UNSPECIFIED("Unspecified", 3)
}

/**
 * Matching ignores case, so "female" or "FEMALE" both give FEMALE; any other text, including
 * "Unspecified" and empty input, falls through to UNSPECIFIED.
 */
fun getGenderByStringName(name: String): Gender {
    return when (name.lowercase(Locale.getDefault())) {
        Gender.FEMALE.textValue.lowercase(Locale.getDefault()) -> Gender.FEMALE
        Gender.MALE.textValue.lowercase(Locale.getDefault()) -> Gender.MALE
        Gender.NON_BINARY.textValue.lowercase(Locale.getDefault()) -> Gender.NON_BINARY
        else -> Gender.UNSPECIFIED
    }
}

/**
 * Labels are listed in indexValue order, 0 to 3, so each array position matches that gender's
 * indexValue.
 */
fun getGenderNamesArray(): Array<String> {
    return arrayOf(
        Gender.MALE.textValue,
        Gender.FEMALE.textValue,
        Gender.NON_BINARY.textValue,
        Gender.UNSPECIFIED.textValue
    )
}
