/*
 * Builds the two popups of the locations screen. showOutletsList puts a horizontal RecyclerView of
 * outlets in a popup above the given base view and returns its PopupWindowCreator; a tap on a row
 * goes through OutletsListAdapter back to LocationsPresenter.outletSelected. showOutletsDetails
 * fills a details popup for one outlet and its brand, hides rows whose data is empty, and shows
 * the popup over the main activity's base view.
 */
package mt.think.whitelabelapp.ui.main.screen_locations

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.siyamed.shapeimageview.RoundedImageView
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import mt.think.loyalebasicapp.utils.convertDpToPixel
import mt.think.loyalebasicapp.utils.popup_window_managers.PopupWindowCreator
import mt.think.loyalebasicapp.utils.showLocationOnGoogleMap
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.utils.getOpeningHours
import mt.think.whitelabelapp.utils.openLink

/**
 * The adapter keeps the list it is given, so that list decides the rows; the returned creator is
 * the caller's only handle for closing this popup.
 */
fun showOutletsList(
    activity: MainActivity,
    baseView: View,
    outletsList: ArrayList<UiOutletsDataModel>,
    locationsPresenter: LocationsPresenter
): PopupWindowCreator {

    //  creating the popup window
    val windowCreator = PopupWindowCreator(activity)

    //  creating the layout of the popup
    val layout = activity.layoutInflater.inflate(R.layout.layout_outlets_list, null)

    //  setting the layoutManager for the rv
    val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

    //  initialising the adapter
    val outletsListAdapter =
        OutletsListAdapter(
            outletsList,
            locationsPresenter
        )

    //  setting up the rv with adapter and creating the popup
    layout.findViewById<RecyclerView>(R.id.layout_outlets_layout_rv).apply {
        this.layoutManager = layoutManager
        this.adapter = outletsListAdapter
    }

    windowCreator.createAndShowWithBottomMargin(layout, baseView)

    return windowCreator
}

/**
 * Unlike showOutletsList this returns nothing, so the caller gets no handle to the popup; the
 * close button dismisses it from inside.
 */
fun showOutletsDetails(
    outlet: UiOutletsDataModel, brand: UiBrandDataModel,
    activity: MainActivity
) {

    //  creating the popup window
    val popupWindow = PopupWindowCreator(activity)

    //  creating the layout of the popup
    val popupView = activity.layoutInflater.inflate(R.layout.layout_outlet_details, null)

    //  closing the popup window on click of close button
    popupView.findViewById<ImageView>(R.id.layout_outlet_close_btn).setOnClickListener {
        popupWindow.dismiss()
    }

    //  setting up images
    val radius = convertDpToPixel(18f).toInt()
    // The corner radius is 18dp converted to pixels, with a margin of 0, applied to all four
    // corners; list items in OutletsListAdapter are built with the same values.
    val transformation = RoundedCornersTransformation(
        radius,
        0,
        RoundedCornersTransformation.CornerType.ALL
    )
    // fit() waits until the image view is measured and then resizes the image to its bounds, and
    // centerCrop() fills those bounds by cropping, before the corners are rounded, so the rounding
    // lands on the visible edges; the brand logo below is loaded with no resizing or rounding.
    Picasso.get().load(outlet.img).fit().centerCrop().transform(transformation)
        .into(popupView.findViewById<RoundedImageView>(R.id.layout_outlet_image))

    //  loading brand image
    Picasso.get().load(brand.imageUri)
        .into(popupView.findViewById<RoundedImageView>(R.id.layout_outlet_logo))

    //  showing brand details
    popupView.findViewById<TextView>(R.id.layout_outlet_brand_title).text =
        brand.title
    popupView.findViewById<TextView>(R.id.layout_outlet_brand_subtitle).text =
        brand.subtitle

    //  setting working hours, hide if not present
    if (outlet.openingHours.isEmpty()) {
        // Each optional row is hidden together with its separator, so an empty field leaves
        // neither a blank row nor a stray divider; otherwise the row shows the value.
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_working_hours).visibility =
            View.GONE
        popupView.findViewById<View>(R.id.layout_outlet_working_hours_separator).visibility =
            View.GONE
    } else {
        // The shown text is whatever getOpeningHours() returns for openingHours, not openingHours
        // itself.
        popupView.findViewById<TextView>(R.id.layout_outlet_working_hours_text).text = outlet.openingHours.getOpeningHours()
    }

    //  show phone number
    if (outlet.phoneNumber.isEmpty()) {
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_phone).visibility = View.GONE
        popupView.findViewById<View>(R.id.layout_outlet_phone_separator).visibility = View.GONE
    } else {
        popupView.findViewById<TextView>(R.id.layout_outlet_phone_text).text = outlet.phoneNumber
    }

    if (outlet.facebook.isEmpty()) {
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_facebook).visibility = View.GONE
        popupView.findViewById<View>(R.id.layout_outlet_facebook_separator).visibility = View.GONE
    } else {
        // Only a non-empty Facebook link gets a click handler, which passes the link and the
        // activity to openLink.
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_facebook).setOnClickListener {
            openLink(outlet.facebook, activity)
        }
    }

    //  open the location on google maps on click on show map button
    popupView
        .findViewById<LinearLayout>(R.id.layout_outlet_show_on_map).setOnClickListener {
            // Without coordinates a tap on the map button does nothing, but the button stays
            // visible.
            if (outlet.latLng != null)
                showLocationOnGoogleMap(outlet.latLng, activity)
        }

    // Swaps the scroll container's background when a MotionLayout transition ends; only
    // onTransitionCompleted does any work, and the other three callbacks are empty because the
    // interface requires them.
    popupView.findViewById<MotionLayout>(R.id.layout_outlet_details_base_layout)
        .setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {

            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {

            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // Ending in the R.id.small state gives the content rounded top corners; any other
                // end state uses a plain rectangle tinted with the main background colour, so its
                // corners are square.
                if (currentId == R.id.small)
                    popupView.findViewById<NestedScrollView>(R.id.layout_outlet_details_layout)
                        .background =
                        activity.getDrawable(R.drawable.shape_rectangle_rounded_top_corners)
                else {
                    popupView.findViewById<NestedScrollView>(R.id.layout_outlet_details_layout)
                        .background = activity.getDrawable(R.drawable.shape_rect)
                    popupView.findViewById<NestedScrollView>(R.id.layout_outlet_details_layout)
                        .backgroundTintList =
                        activity.resources.getColorStateList(R.color.color_background_main)
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {

            }

        })

    //  base view of the main activity
    val baseView = activity.findViewById<ConstraintLayout>(R.id.activity_main_base_view)
    //  set the popup view
    popupWindow.createAndShow(popupView, baseView)
}
