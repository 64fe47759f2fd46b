package mt.think.whitelabelapp.ui.main.screen_location_single_franchaise

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import mt.think.loyalebasicapp.utils.convertDpToPixel
import mt.think.loyalebasicapp.utils.popup_window_managers.PopupWindowCreator
import mt.think.loyalebasicapp.utils.showLocationOnGoogleMap
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.ui.main.MainActivity
import mt.think.whitelabelapp.utils.openLink

/**
 * Inflates the single-outlet details, shows them over the main activity's base view and returns
 * the window so the caller can dismiss it later.
 */
fun showOutletSingleDetails(
    outlet: UiOutletSingleFranchaiseModel,
    activity: MainActivity
): PopupWindowCreator {

    //  creating the popup window
    val popupWindow = PopupWindowCreator(activity)

    //  creating the layout of the popup
    val popupView = activity.layoutInflater.inflate(R.layout.layout_outlet_single_details, null)

    //  closing the popup window on click of close button
    popupView.findViewById<ImageView>(R.id.layout_outlet_single_close_btn).setOnClickListener {
        popupWindow.dismiss()
    }

    //  setting outletName
    popupView.findViewById<TextView>(R.id.layout_outlet_single_title).text =
        outlet.outletName

    //  rounded corners transformation for images
    val radius = convertDpToPixel(18f).toInt()
    val transformation = RoundedCornersTransformation(
        radius,
        0,
        RoundedCornersTransformation.CornerType.ALL
    )

    //  setting working hours, hide if not present
    if (outlet.hours.isEmpty()) {
        // Empty hours hide the row and its separator together, so no stray divider is left. The
        // phone and Facebook rows below follow the same rule.
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_single_working_hours).visibility =
            View.GONE
        popupView.findViewById<View>(R.id.layout_outlet_single_working_hours_separator).visibility =
            View.GONE
    } else {
        popupView.findViewById<TextView>(R.id.layout_outlet_single_working_hours_text).text =
            outlet.hours
    }


    //  show phone number
    if (outlet.telephone.isEmpty()) {
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_single_phone).visibility =
            View.GONE
        popupView.findViewById<View>(R.id.layout_outlet_single_phone_separator).visibility =
            View.GONE
    } else {
        popupView.findViewById<TextView>(R.id.layout_outlet_single_phone_text).text =
            outlet.telephone
    }

    if (outlet.facebook.isEmpty()) {
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_single_facebook).visibility =
            View.GONE
        popupView.findViewById<View>(R.id.layout_outlet_single_facebook_separator).visibility =
            View.GONE
    } else {
        // A click listener is attached only when a link exists. Otherwise the whole row is gone.
        popupView.findViewById<LinearLayout>(R.id.layout_outlet_single_facebook)
            .setOnClickListener {
                openLink(outlet.facebook, activity)
            }
    }


    //  show address if there is
    // With an empty address the text view keeps whatever text the layout defines.
    if (outlet.addressString.isNotEmpty()) {
        popupView.findViewById<TextView>(R.id.layout_outlet_single_address_text).text =
            outlet.addressString
    }

    //  open the location on google maps on click on show map button
    popupView
        .findViewById<LinearLayout>(R.id.layout_outlet_single_show_on_map).setOnClickListener {
            // Without coordinates the map button stays visible, but tapping it does nothing.
            if (outlet.latLng != null)
                showLocationOnGoogleMap(outlet.latLng, activity)
        }

    //  base view of the main activity
    val baseView = activity.findViewById<ConstraintLayout>(R.id.activity_main_base_view)
    //  set the popup view
    popupWindow.createAndShow(popupView, baseView)

    // This is the same instance the close button dismisses, so the caller and the button share one
    // window.
    return popupWindow
}
