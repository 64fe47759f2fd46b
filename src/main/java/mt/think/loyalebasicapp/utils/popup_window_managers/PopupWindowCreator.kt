/*
 * Shows a popup window over an activity and wires it for drag-to-dismiss and fling-to-dismiss.
 * Each createAndShow variant builds a new PopupWindow into the shared popupWindow field and shows
 * it at a parent view. Some variants also dim the content behind it. Each variant attaches a
 * PopupWindowTouchListener that calls back into dismiss. The dismiss lambda and dimBehind read the
 * field when they run, so they act on the latest popup and need a createAndShow call first.
 */
package mt.think.loyalebasicapp.utils.popup_window_managers

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import mt.think.loyalebasicapp.R
import mt.think.loyalebasicapp.utils.convertDpToPixel

class PopupWindowCreator(private val activity: Activity) {

    /**
     * Replaced by every createAndShow call without dismissing the previous popup.
     */
    lateinit var popupWindow: PopupWindow

    val dismiss: () -> Unit = {
        popupWindow.dismiss()
    }

    fun createAndShow(popupView: View, parentView: View) {

        // Full screen and focusable, so the popup covers the activity and receives key events such
        // as back.
        popupWindow = PopupWindow(
            /* contentView = */ popupView,
            /* width = */ WindowManager.LayoutParams.MATCH_PARENT,
            /* height = */ WindowManager.LayoutParams.MATCH_PARENT,
            /* focusable = */ true
        ).also {
            it.animationStyle = R.style.aimation_pop_up_window
        }
        popupWindow.showAtLocation(
            /* parent = */ parentView,
            /* gravity = */ Gravity.BOTTOM,
            /* x = */ 0,
            /* y = */ 0
        )
        // Dimming runs after showAtLocation, because before the popup is shown its root view has
        // no window layout params to change.
        dimBehind()

        popupView.setOnTouchListener(
            PopupWindowTouchListener(
                activity = activity,
                popupWindowCreator = this@PopupWindowCreator
            )
        )
    }

    /**
     * Wrap-content height and not focusable, so the activity keeps focus. The y offset lifts the
     * popup 56 dp above the bottom edge (168 px at densityDpi 480), and nothing behind it is
     * dimmed.
     */
    fun createAndShowWithBottomMargin(popupView: View, baseView: View) {

        popupWindow = PopupWindow(
            /* contentView = */ popupView,
            /* width = */ WindowManager.LayoutParams.MATCH_PARENT,
            /* height = */ WindowManager.LayoutParams.WRAP_CONTENT,
            /* focusable = */ false
        ).also {
            it.animationStyle = R.style.aimation_pop_up_window
        }

        popupWindow.showAtLocation(
            /* parent = */ baseView,
            /* gravity = */ Gravity.BOTTOM,
            /* x = */ 0,
            /* y = */ convertDpToPixel(56F).toInt()
        )

        popupView.setOnTouchListener(
            PopupWindowTouchListener(
                activity = activity,
                popupWindowCreator = this@PopupWindowCreator
            )
        )
    }

    /**
     * Same as the first createAndShow, except that the caller chooses the size and gravity; the x
     * and y offsets stay 0.
     */
    fun createAndShow(
        popupView: View,
        parentView: View,
        width: Int,
        height: Int,
        gravity: Int
    ) {
        popupWindow = PopupWindow(
            popupView,
            width,
            height,
            true
        ).also {
            it.animationStyle = R.style.aimation_pop_up_window
        }

        popupWindow.showAtLocation(parentView, gravity, 0, 0)
        dimBehind()

        popupView.setOnTouchListener(
            PopupWindowTouchListener(
                activity = activity,
                popupWindowCreator = this@PopupWindowCreator
            )
        )
    }

    fun dimBehind() {
        dimBehind(popupWindow)
    }

    fun dimBehind(amount: Float) {
        dimBehind(popupWindow, amount)
    }

    /**
     * The root of the content view is the popup's top-level window view, whose params are
     * WindowManager.LayoutParams. Adding FLAG_DIM_BEHIND with a dimAmount from 0 (none) to 1
     * (black) and calling updateViewLayout dims the live window.
     */
    private fun dimBehind(
        popupWindow: PopupWindow,
        amount: Float = 0.6F
    ) {
        val container = popupWindow.contentView.rootView
        val context = popupWindow.contentView.context
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = amount
        wm.updateViewLayout(container, p)
    }
}
