/*
 * Shows the main screen's barcode popup and turns notification extras into selections stored in
 * the repository. showBarcodeLayout raises brightness, opens the popup with a spinner, fetches
 * barcode data in a coroutine and fills the view on the main thread, and restores brightness when
 * the popup is dismissed. showProperScreen reads a bundle's "type" and records its "id" for the
 * matching destination. MainActivity calls it once in onCreate, passing the current back stack
 * entry's arguments or else the intent extras.
 */
package mt.think.whitelabelapp.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.siyamed.shapeimageview.CircularImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.ui.ui_parents.MainActivityPresenterBase
import mt.think.loyalebasicapp.utils.NotificationsDestinations
import mt.think.loyalebasicapp.utils.popup_window_managers.PopupWindowCreator
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.WhiteLabelRepository
import mt.think.whitelabelapp.ui.login.LoginActivity

class MainActivityPresenter(override val activity: MainActivity,repository: WhiteLabelRepository): MainActivityPresenterBase(repository) {
    init {
        this.loginActivityClassName = LoginActivity::class.java
    }

    /**
     * this is to show barcode layout
     */
     fun showBarcodeLayout() {
         // Brightness is raised before the popup appears and is only put back by the dismiss
         // listener below, so every path that closes the popup also restores it.
         setBrightnessToMaximum()
        val popupWindowCreator=PopupWindowCreator(activity)
        val view=activity.layoutInflater.inflate(R.layout.layout_barcode,null)
        view.findViewById<ImageView>(R.id.layout_barcode_close_btn).setOnClickListener{
            popupWindowCreator.dismiss()
        }
        popupWindowCreator.createAndShow(view,activity.findViewById<ConstraintLayout>(R.id.activity_main_base_view))
        // The listener is attached after createAndShow, since popupWindow is read from the creator
        // only once the popup has been shown.
        popupWindowCreator.popupWindow.setOnDismissListener {
            setBrightnessBackToInitVal()
        }

        // This spinner stays visible until the barcode image request finishes; only the barcode
        // callbacks hide it, not the profile image callbacks.
        view.findViewById<ProgressBar>(R.id.barcode_progress).visibility=View.VISIBLE
        // The repository call runs off the main thread, and views are touched only inside the
        // withContext(Dispatchers.Main) block.
        GlobalScope.launch {
            //get data from repository
            val dataHolder =(repository as WhiteLabelRepository).getDataForBarcode()

            //take decision
            withContext(Dispatchers.Main){
                hideProgress()
                //submit UI decision

                //show success or failure to user
                if (dataHolder.isSucceed){
                    //set data to UI elements

                    //qr data
                    //first & last name
                    val basicUserDataModel=dataHolder.payload!!.basicUserDataModel
                    // The first and last names are joined with one space, so "Ann" and "Lee" give
                    // "Ann Lee".
                    val barcodeName=basicUserDataModel.userFirstName+" "+basicUserDataModel.userLastName
                    view.findViewById<TextView>(R.id.layout_barcode_name).text=barcodeName

                    //set tier
                    if (dataHolder.payload!!.tierName.isEmpty()){
                        // An empty tier name hides both the tier title and the tier value, so no
                        // label is left without a value.
                        view.findViewById<TextView>(R.id.layout_barcode_tier_title).visibility=View.GONE

                        view.findViewById<TextView>(R.id.layout_barcode_tier).visibility=View.GONE
                    }else{
                        view.findViewById<TextView>(R.id.layout_barcode_tier_title).visibility=View.VISIBLE

                        view.findViewById<TextView>(R.id.layout_barcode_tier).visibility=View.VISIBLE

                        view.findViewById<TextView>(R.id.layout_barcode_tier).text=dataHolder.payload!!.tierName
                    }

                    //profile image
                    val profileImageRequest=Picasso.get().load(basicUserDataModel.imageUri)
                    profileImageRequest.into(view.findViewById<CircularImageView>(R.id.fragment_qr_code_profile_img),object :Callback{
                        override fun onSuccess() {

                        }

                        // If the profile image fails to load, the default profile drawable is
                        // shown in its place.
                        override fun onError(e: Exception?) {
                            view.findViewById<CircularImageView>(R.id.fragment_qr_code_profile_img).setImageResource(
                                R.drawable.ic_default_profile
                            )
                        }
                    })

                    //set barcode
                    val barcodeImageRequest=Picasso.get().load(repository.getBarcodeUri(basicUserDataModel.barCode))
                    // The barcode image comes from a URI that the repository builds from the
                    // user's barCode value.
                    barcodeImageRequest.into(view.findViewById<ImageView>(R.id.layout_barcode_holder),object :
                        Callback {
                        override fun onSuccess() {
                            view.findViewById<ProgressBar>(R.id.barcode_progress).visibility=View.GONE
                        }

                        // On failure the spinner is still hidden, and the barcode holder keeps
                        // whatever it showed before.
                        override fun onError(e: Exception?) {
                            view.findViewById<ProgressBar>(R.id.barcode_progress).visibility=View.GONE

                        }
                    })



                }else{
                    //show error message to user
                    if (dataHolder.errorCode==401){
                        // A 401 closes the popup, which restores brightness through the dismiss
                        // listener, and then logs out. Any other error shows only the first error
                        // message.
                        popupWindowCreator.dismiss()
                        performLogout()
                    }else{
                        popupWindowCreator.dismiss()
                        activity.showError(dataHolder.errorMessages!![0])
                    }

                }
            }


        }
    }

    /**
     * show proper screen according to the payload
     */
    fun showProperScreen(extras: Bundle?) {
        // A null bundle leaves the repository unchanged.
        if (extras==null)return
        // The type is compared by equality with each destination's textValue. An unknown type
        // stores nothing, and a missing id is stored as an empty string.
        val type=extras.get("type")
        if (type==NotificationsDestinations.ALERTS.textValue){
            (repository as WhiteLabelRepository).setNotificationSelectedAlertId(
                (extras.getString("id")?:"")
            )

        }else if (type==NotificationsDestinations.TRANSACTIONS.textValue){
            (repository as WhiteLabelRepository).setNotificationSelectedTransactionId(
                (extras.getString("id")?:"")
            )
        }else if (type==NotificationsDestinations.REWARDS.textValue){
            (repository as WhiteLabelRepository).setNotificationSelectedCouponId(
                (extras.getString("id")?:"")
            )
        }



    }
}
