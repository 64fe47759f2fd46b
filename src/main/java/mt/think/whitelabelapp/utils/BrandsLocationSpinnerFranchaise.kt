package mt.think.whitelabelapp.utils

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.ui.main.screen_locations.UiBrandDataModel

/**
 * This spinner uses its first adapter item as its title. The label changes on open and close, and
 * an overlay image shows an up or down arrow.
 */
class BrandsLocationSpinnerFranchaise : Spinner {

    //----------------------------------- ON SPINNER EVENTS LISTENER ----------------------------------

    interface OnSpinnerEventsListener {

        fun onSpinnerOpened(spinner: Spinner)

        fun onSpinnerClosed(spinner: Spinner)

    }

    //------------------------------------ VARIABLES ---------------------------------------------

    //overlapping imageview
    private lateinit var spinnerImage: ImageView

    /**
     * This is true from a click until the window regains focus. Focus coming back while it is set
     * is treated as the popup closing.
     */
    private var hasBeenOpened: Boolean = false

    private val spinnerEventsListener: OnSpinnerEventsListener = object : OnSpinnerEventsListener {
        override fun onSpinnerOpened(spinner: Spinner) {
            // Item 0 must be a UiBrandDataModel, or this cast fails. The title is changed in place
            // and the adapter notified so the row redraws.
            val spinnerTitle = (spinner.adapter.getItem(0) as UiBrandDataModel)
            spinnerTitle.title = context.resources.getString(R.string.all_outlets)
            (spinner.adapter as ArrayAdapter<*>).notifyDataSetChanged()

            // spinnerImage is lateinit, so initOverlayingView must run before the first open or
            // close, or this throws.
            spinnerImage.setImageResource(R.drawable.ic_up)
        }

        override fun onSpinnerClosed(spinner: Spinner) {
            val spinnerTitle = (spinner.adapter.getItem(0) as UiBrandDataModel)
            spinnerTitle.title = context.resources.getString(R.string.brands)
            (spinner.adapter as ArrayAdapter<*>).notifyDataSetChanged()

            spinnerImage.setImageResource(R.drawable.ic_down)
        }

    }

    //--------------------------------------- INITIALIZATIONS -------------------------------------------------------


    /**
     * Parent Constructors
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, mode: Int) : super(context, mode)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, mode: Int) : super(context, attrs, defStyleAttr, mode)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int, mode: Int) : super(context, attrs, defStyleAttr, defStyleRes, mode)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int, mode: Int, popupTheme: Resources.Theme?) : super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme)


    /**
     * Initializes the overlaying view
     * @param spinnerImage
     */
    fun initOverlayingView(spinnerImage: ImageView) {
        this.spinnerImage = spinnerImage
    }

    /**
     * Intializes the spinner with the data and sets the adapter
     * @param context
     * @param itemLayoutRes
     * @param brandsList
     */
    fun initSpinnerWithAdapter(context: Context, itemLayoutRes: Int, brandsList: ArrayList<UiBrandDataModel>) {

        //setting the first value, used as the spinner title
        val uiBrand = UiBrandDataModel(
            "",
            Uri.parse(""),
            context.resources.getString(R.string.all_outlets),
            "",
            arrayListOf(),
            arrayListOf()
        )

        //adding the first one
        brandsList.add(0, uiBrand)

        //adapter
        // brandsList now holds the title entry at index 0. The caller's list is changed in place
        // and grows by one, and each call adds another title.
        this.adapter = ArrayAdapter(context, itemLayoutRes, brandsList)

    }

    /**
     * Performs required operations once the spinner starts closing
     */
    private fun performClosedEvent() {
        hasBeenOpened = false
        spinnerEventsListener.onSpinnerClosed(this)
    }

    /**
     * Listening to any window change events
     * @param hasFocus
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // A close is reported only after a click. Focus gained without a prior click is ignored.
        if (hasBeenOpened && hasFocus) {
            performClosedEvent()
        }
    }

    /**
     * Performing actions once the spinner is pressed
     * @return
     */
    override fun performClick(): Boolean {
        // The flag is set before the callback and before super, so the next focus gain is read as
        // the close.
        hasBeenOpened = true
        spinnerEventsListener.onSpinnerOpened(this)
        return super.performClick()
    }
}
