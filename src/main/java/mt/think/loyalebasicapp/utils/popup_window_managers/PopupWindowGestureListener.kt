/*
 * Dismisses the popup on a downward fling that covers more than 400 raw pixels between the down
 * event and the final event; shorter or upward flings are left unconsumed.
 */
package mt.think.loyalebasicapp.utils.popup_window_managers

import android.view.GestureDetector
import android.view.MotionEvent

class PopupWindowGestureListener(
    val dismiss: () -> Unit
) : GestureDetector.SimpleOnGestureListener() {

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {

        val dy = e2!!.rawY - e1!!.rawY

        return if (dy > 400) {
            dismiss()
            true
        } else
            false
    }
}
