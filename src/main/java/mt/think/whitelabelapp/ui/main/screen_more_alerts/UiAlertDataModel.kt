/*
 * Holds one alert's id, image URI and texts for display.
 */
package mt.think.whitelabelapp.ui.main.screen_more_alerts

import android.net.Uri

data class UiAlertDataModel(
    val id: String,
    val imgUri: Uri,
    val title: String,
    val subtitle: String,
    val text: String
)
