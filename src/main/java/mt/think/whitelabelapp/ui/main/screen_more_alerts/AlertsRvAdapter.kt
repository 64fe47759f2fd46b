/*
 * Binds alerts to item_alert rows of a RecyclerView, one row per list entry. Each row shows the
 * alert's title, subtitle and text, and Picasso loads its image URI with rounded corners.
 */
package mt.think.whitelabelapp.ui.main.screen_more_alerts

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

/**
 **************AlertsRvAdapter**************
 *
 * Adapter for alerts.
 */
class AlertsRvAdapter(private var dataSet: ArrayList<UiAlertDataModel>,
                      private val presenter: AlertsPresenter
): RecyclerView.Adapter<AlertsRvAdapter.AlertViewHolder>() {

    class AlertViewHolder(val view: View): RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_alert, parent, false)
        return AlertViewHolder(view)
    }

    /**
     * The holder keeps only the row view, so each child view is looked up by id on every bind.
     */
    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        val data = dataSet[position]

        //setting data
        val title = holder.view.findViewById<TextView>(R.id.alert_item_title)
        title.text = data.title

        val subtitle = holder.view.findViewById<TextView>(R.id.alert_item_subtitle)
        subtitle.text = data.subtitle

        val contentText = holder.view.findViewById<TextView>(R.id.alert_item_text)
        contentText.text = data.text

        val imgView =
            holder.view.findViewById<ImageView>(R.id.alert_item_logo)

        // 13 dp becomes pixels for the screen density, then is truncated to Int for the corner
        // radius. A margin of 0 keeps the rounding at the image edge.
        val roundingPx = convertDpToPixel(13f)
        val transformation = RoundedCornersTransformation(roundingPx.toInt(),
            0, RoundedCornersTransformation.CornerType.ALL
        )
        // fit() scales to the ImageView's measured size and centerCrop fills it, cropping the
        // overflow, before the corners are rounded.
        Picasso.get()
            .load(data.imgUri)
            .fit()
            .centerCrop()
            .transform(transformation)
            .into(imgView)

    }

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount() = dataSet.size
}
