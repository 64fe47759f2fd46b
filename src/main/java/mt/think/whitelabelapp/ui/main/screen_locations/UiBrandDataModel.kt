/*
 * Bundles a brand's display fields with its category strings and outlet models.
 */
package mt.think.whitelabelapp.ui.main.screen_locations

import android.net.Uri

data class UiBrandDataModel(
    val brandId : String,
    val imageUri: Uri,
    var title: String,
    val subtitle: String?,
    val categoriesList: ArrayList<String>,
    val outletsList: ArrayList<UiOutletsDataModel>) {

    /**
     * Renders as the title alone.
     */
    override fun toString(): String = title
}
