/*
 * Binds each UiCouponDataModel to an item_coupon row, showing its title, subtitle and a logo
 * loaded with Picasso, and sends row taps to the presenter's shoCouponDetails. setData swaps in a
 * whole new list and redraws every row.
 */
package mt.think.whitelabelapp.ui.main.screen_coupons

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_coupon.view.*

import mt.think.whitelabelapp.R

class CouponsRvAdapter(private var dataSet: ArrayList<UiCouponDataModel>, private val presenter: CouponsPresenter): RecyclerView.Adapter<CouponsRvAdapter.CouponViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon,parent,false)
        return CouponViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun setData(couponsList: ArrayList<UiCouponDataModel>) {
        this.dataSet = couponsList
        // notifyDataSetChanged is needed because the new list can differ in both size and content,
        // and no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        val coupon = dataSet[position]
        holder.view.item_coupon_title.text = coupon.title
        holder.view.item_coupon_subtitle.text = coupon.subtitle
        Picasso.get().load(Uri.parse(coupon.imageString)).into(holder.view.item_coupon_logo)
        // Rows are recycled, so each bind replaces the listener along with the text, and the
        // listener captures the coupon for this position.
        holder.view.setOnClickListener { presenter.shoCouponDetails(coupon) }
    }
    class CouponViewHolder(val view: View): RecyclerView.ViewHolder(view)
}
