/*
 * Holds the current and new password together as two plain strings.
 */
package mt.think.loyalebasicapp.ui.ui_data_models

data class UiChangePassDataModel(
    val currentPassword: String,
    val newPassword: String
)
