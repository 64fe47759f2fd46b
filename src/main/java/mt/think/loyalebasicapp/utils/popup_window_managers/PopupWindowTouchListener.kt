/*
 * Lets the user drag a popup's content view downward and dismiss it. Each event goes first to a
 * gesture detector using PopupWindowGestureListener. Any event the detector does not consume moves
 * the view with the finger. On release the view is either dismissed or animated back to the top.
 */
package mt.think.loyalebasicapp.utils.popup_window_managers

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class PopupWindowTouchListener(
    activity: Activity,
    private val popupWindowCreator: PopupWindowCreator
) : View.OnTouchListener {

    private val gestureDetector: GestureDetector =
        GestureDetector(activity, PopupWindowGestureListener(popupWindowCreator.dismiss))

    var dy = 0F
    var currentY = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(popupView: View, event: MotionEvent): Boolean {

        if (gestureDetector.onTouchEvent(event))
            return true

        // dy is the offset between the view and the finger, so rawY + dy tracks the view. For
        // example, with currentY 0 and a touch at rawY 1000, dy is -1000, and a move to 1250
        // places the view at 250.
        val calculatedY = event.rawY + dy
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dy = currentY - event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                currentY = calculatedY.toInt()
                // Follow the finger downwards only, never above the start position
                popupView.y = if (currentY > 0)
                    currentY.toFloat()
                else
                    0F
            }

            MotionEvent.ACTION_UP -> {
                moveBackOrDismiss(popupView)
            }
        }

        // Consuming every event keeps the move and up events coming to this listener.
        return true
    }

    private fun moveBackOrDismiss(view: View) {
        currentY = 0

        // Released more than 600 px down, the popup is dismissed; otherwise translationY animates
        // back to 0 in 100 ms. In the example above, a release at 250 springs back and a release
        // at 700 dismisses.
        if (view.y > 600) {
            popupWindowCreator.dismiss()
        } else {
            val animation =
                ObjectAnimator.ofFloat(view, "translationY", 0F)
            animation.duration = 100
            animation.start()
        }
    }
}
