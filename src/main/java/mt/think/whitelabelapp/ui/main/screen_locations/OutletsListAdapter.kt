/*
 * Binds each UiOutletsDataModel in the list to an item_location_outlet row with a rounded image,
 * title and address, and reports a tap on a row to LocationsPresenter.outletSelected; the row
 * count is the size of the list it was given.
 */
package mt.think.whitelabelapp.ui.main.screen_locations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import mt.think.loyalebasicapp.utils.convertDpToPixel
import mt.think.whitelabelapp.R

class OutletsListAdapter(
    private var dataSet: ArrayList<UiOutletsDataModel>,
    private val fragmentPresenter: LocationsPresenter
) : RecyclerView.Adapter<OutletsListAdapter.OutletViewHolder>() {

    class OutletViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutletViewHolder {
        return OutletViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_location_outlet, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: OutletViewHolder, position: Int) {

        //  getting the current item
        val currentOutlet = dataSet[position]

        //  setting up images
        val radius = convertDpToPixel(18f).toInt()
        // An 18dp radius with a margin of 0 rounds all four corners, and it is converted and built
        // again on every bind.
        val transformation = RoundedCornersTransformation(
            radius,
            0,
            RoundedCornersTransformation.CornerType.ALL
        )
        Picasso.get().load(currentOutlet.img).fit().centerCrop().transform(transformation)
            .into(holder.view.findViewById<ImageView>(R.id.item_location_image))

        holder.view.findViewById<TextView>(R.id.item_location_title).text = currentOutlet.title
        holder.view.findViewById<TextView>(R.id.item_location_subtitle).text = currentOutlet.address

        // The listener is set again on every bind and captures the outlet at this position, so a
        // recycled row reports the outlet it shows now, not the one it showed before.
        holder.view.setOnClickListener {
            fragmentPresenter.outletSelected(currentOutlet)
        }
    }
}
