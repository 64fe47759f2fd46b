/*
 * Saved user details for the offline screen; only tierName is non-null.
 */
package mt.think.whitelabelapp.ui.offline

data class OfflineActivityModel(
    val name : String?,
    val imageUriString : String?,
    val barCodeUri : String?,
    val tierName : String)
