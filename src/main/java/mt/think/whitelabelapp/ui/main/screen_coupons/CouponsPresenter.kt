/*
 * Loads the coupons screen data off the main thread and, back on the main thread, either fills the
 * view or handles the failure. On success it fills the list through CouponsRvAdapter, opens the
 * coupon saved from a notification if the list contains it, and loads the user's profile image.
 * Error code 401 logs the user out; any other failure shows the first error message. The adapter
 * calls shoCouponDetails when a row is tapped, and the fragment calls showProfile when the profile
 * image is tapped.
 */
package mt.think.whitelabelapp.ui.main.screen_coupons

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_coupons.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.repository.data_models.UiBasicUserData
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter
import mt.think.whitelabelapp.utils.showCouponDetails

class CouponsPresenter(fragment: CouponsFragment) : WhitelabelMainActivityBaseFragmentPresenter(fragment){
    override fun loadAndDisplayData(view: View) {
        activityPresenter.showProgress()
        // The coroutine is kept in job and runs the repository call on the Default dispatcher; it
        // then switches to Main because view and progress updates must run on the UI thread.
        job = CoroutineScope(Dispatchers.Default).launch {
            val responseCouponsList = repository.getCouponsScreenData()
            withContext(Dispatchers.Main){
                // Progress is hidden before the branch, so it ends on both success and failure.
                activityPresenter.hideProgress()
                if(responseCouponsList.isSucceed){
                    displayCoupons(view,responseCouponsList.payload!!.couponsList)
                    // This runs only on success, so a stored notification coupon id stays pending
                    // until a load succeeds.
                    showCouponFromNotificationIfNeeded(responseCouponsList.payload!!.couponsList)
                    displayUserData(view,responseCouponsList.payload!!.uerData)
                }else{
                    if(responseCouponsList.errorCode != null && responseCouponsList.errorCode == 401){
                        activityPresenter.performLogout()
                    }else{
                        activityPresenter.activity.showError(responseCouponsList.errorMessages!![0])
                    }
                }
            }
        }
    }

    private fun displayUserData(view: View, userData: UiBasicUserData) {
        Picasso.get().load(userData.imageUri).into(view.fragment_coupons_profile_img, object : Callback {
            override fun onSuccess() {}

            override fun onError(e: Exception?) {}
        })
    }
    private fun displayCoupons(view: View, couponsList: ArrayList<UiCouponDataModel>) {
        if(couponsList.isEmpty()){
            // INVISIBLE hides the empty-state view but keeps its layout space.
            view.fragment_coupons_no_coupons.visibility = View.VISIBLE
        }else{
            view.fragment_coupons_no_coupons.visibility = View.INVISIBLE
        }
        // Each load attaches a new layout manager and a new adapter instead of updating an
        // existing adapter.
        val linearLayoutManager = LinearLayoutManager(fragment.context)
        val adapter = CouponsRvAdapter(couponsList,this)
        view.fragment_coupons_rv.layoutManager = linearLayoutManager
        view.fragment_coupons_rv.adapter = adapter
    }
    fun shoCouponDetails(coupon: UiCouponDataModel){
        activityPresenter.activity.showCouponDetails(coupon)
    }
    fun showProfile(){
        navigator.navigate(R.id.action_couponsFragment_to_profileFragment)
    }

    private fun showCouponFromNotificationIfNeeded(couponsList: ArrayList<UiCouponDataModel>) {
        // The coupon id is cleared whether or not the coupon is found, so the details open at most
        // once per stored coupon.
        if(repository.getNotificationSelectedCouponId().isNotEmpty()){
            val notificationSelectedCouponId = repository.getNotificationSelectedCouponId()
            val coupon = couponsList.find { it.id == notificationSelectedCouponId }
            repository.cleanNotificationSelectedCouponId()
            if(coupon != null){
                activityPresenter.activity.showCouponDetails(coupon)
            }
        }
    }
}
