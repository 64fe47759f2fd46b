/*
 * Reads the saved offline data from WhiteLabelRepository and writes the name, profile picture,
 * barcode and tier into the offline activity's views. Missing data falls back to an empty name, a
 * default profile image and hidden tier rows.
 */
package mt.think.whitelabelapp.ui.offline

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.siyamed.shapeimageview.CircularImageView
import com.squareup.picasso.Picasso
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.WhiteLabelRepository

class OfflinePresenter(private val offlineActivity: OfflineActivity) {
    fun displayInfo() {
        val data = WhiteLabelRepository(offlineActivity).getSavedDataForOfflineActivity()
        offlineActivity.findViewById<TextView>(R.id.activity_offline_name).text =
            data?.name ?: ""
        try {
            // Uri.parse throws on a null string, so the load sits in a try. The placeholder covers
            // loading, the error image covers a failed download, and the catch sets the default
            // image directly.
            Picasso.get().load(Uri.parse(data?.imageUriString)).placeholder(R.drawable.ic_default_profile).error(R.drawable.ic_default_profile).into(
                offlineActivity.findViewById<CircularImageView>(R.id.activity_offline_profile_img)
            )
        } catch (e: Exception) {
            offlineActivity.findViewById<CircularImageView>(R.id.activity_offline_profile_img).setImageResource(
                R.drawable.ic_default_profile
            )
        }
        // A null barcode string is not parsed here; Picasso receives a null Uri instead.
        Picasso.get().load(data?.barCodeUri?.let { Uri.parse(it) }).into(offlineActivity.findViewById<ImageView>(R.id.activity_offline_holder))
        // This catches both missing data and an empty tier name. The title and value rows are
        // hidden together so no empty label is left.
        if (data?.tierName.isNullOrEmpty()){
            offlineActivity.findViewById<TextView>(R.id.activity_offline_tier_title).visibility = View.GONE
            offlineActivity.findViewById<TextView>(R.id.activity_offline_tier).visibility = View.GONE
        }
else{
            offlineActivity.findViewById<TextView>(R.id.activity_offline_tier_title).visibility = View.VISIBLE
            offlineActivity.findViewById<TextView>(R.id.activity_offline_tier).visibility = View.VISIBLE
            // data cannot be null here, because null data makes the check above true.
            offlineActivity.findViewById<TextView>(R.id.activity_offline_tier).text =
            data!!.tierName
            }
    }
}
