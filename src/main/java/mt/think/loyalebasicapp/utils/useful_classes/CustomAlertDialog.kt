/*
 * Shows a dialog built from the layout_dialog layout, with a title, body text and up to two
 * buttons; each button runs the action passed in and then dismisses the dialog. The resource-id
 * overload resolves its ids through getResString, and the short overload passes no negative
 * button, so both end in the full String overload. showNotCancelableDialogWith repeats the same
 * steps and also turns off back-press and outside-touch dismissal. Each call inflates a fresh view
 * and sets it on this same dialog instance before create and show.
 */
package mt.think.loyalebasicapp.utils.useful_classes

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import mt.think.loyalebasicapp.R

class CustomAlertDialog(val activity: Activity): AlertDialog(activity) {

    fun showDialogWith(title: String,
                       text: String,
                       positiveButtonText: String,
                       positiveButtonAction: () -> Unit)
    {
        // A null negative label hides that button, so the empty lambda is never wired to anything.
        showDialogWith(title, text, positiveButtonText, positiveButtonAction, null, {})
    }
    fun showDialogWith(
        title: Int?,
        text: Int,
        positiveButtonText: Int,
        positiveButtonAction: () -> Unit,
        negativeButtonText: Int?,
        negativeButtonAction: () -> Unit
    ) {
        // getResString returns null only for a null id, so the empty-string fallbacks here only
        // satisfy the non-null String parameters.
        this.showDialogWith(
            getResString(title),
            getResString(text) ?: "",
            getResString(positiveButtonText) ?: "",
            positiveButtonAction,
            getResString(negativeButtonText),
            negativeButtonAction
        )
    }

    /**
     * A null id maps to null, which the String overload treats as hidden. Any other id goes to
     * Resources.getString, which throws for an unknown id.
     */
    private fun getResString(resId: Int?): String? {
        if (resId == null) return null
        return activity.resources.getString(resId)
    }

    fun showDialogWith(title: String?,
                       text: String,
                       positiveButtonText: String,
                       positiveButtonAction: () -> Unit,
                       negativeButtonText: String?,
                       negativeButtonAction: () -> Unit)
    {
        val view = activity.layoutInflater.inflate(R.layout.layout_dialog, null)

        // The view is attached before create(), so the dialog is built with this content.
        this.setView(view)


        // A null or empty title hides the title view and recolors the body text, so a body-only
        // dialog uses color_basic_alertdialog_text_main. With a title, the layout's own body color
        // stays.
        if(title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.layout_alert_title).visibility = View.GONE
            view.findViewById<TextView>(R.id.layout_alert_text).setTextColor(activity.resources.getColor(R.color.color_basic_alertdialog_text_main))
        }else{
            view.findViewById<TextView>(R.id.layout_alert_title).text = title
        }

        view.findViewById<TextView>(R.id.layout_alert_text).text =
            text

        // For example, a null or "" label sets the button to GONE, and negativeButtonAction is
        // never attached.
        if(!negativeButtonText.isNullOrEmpty()) {
            view.findViewById<MaterialButton>(R.id.layout_alert_button_negative).text =
                negativeButtonText
            view.findViewById<MaterialButton>(R.id.layout_alert_button_negative)
                .setOnClickListener {
                    negativeButtonAction()
                    dismiss()
                }
        }else{
            view.findViewById<MaterialButton>(R.id.layout_alert_button_negative).visibility = View.GONE
        }

        view.findViewById<MaterialButton>(R.id.layout_alert_button_positive).text =
            positiveButtonText
        view.findViewById<MaterialButton>(R.id.layout_alert_button_positive)
            .setOnClickListener {
                positiveButtonAction()
                dismiss()
            }

        // The window's default background is made transparent, so only the layout's own background
        // is drawn. A null window skips this step.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        this.create()
        this.show()
    }

    /**
     * Same flow as showDialogWith, but the dialog can only be closed by its buttons.
     */
    fun showNotCancelableDialogWith(title: String?,
                       text: String,
                       positiveButtonText: String,
                       positiveButtonAction: () -> Unit,
                       negativeButtonText: String?,
                       negativeButtonAction: () -> Unit)
    {
        val view = activity.layoutInflater.inflate(R.layout.layout_dialog, null)

        this.setView(view)


        if(title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.layout_alert_title).visibility = View.GONE
            view.findViewById<TextView>(R.id.layout_alert_text).setTextColor(activity.resources.getColor(R.color.color_basic_alertdialog_text_main))
        }else{
            view.findViewById<TextView>(R.id.layout_alert_title).text = title
        }

        view.findViewById<TextView>(R.id.layout_alert_text).text = text

        if(!negativeButtonText.isNullOrEmpty()) {
            view.findViewById<MaterialButton>(R.id.layout_alert_button_negative).text = negativeButtonText
            view.findViewById<MaterialButton>(R.id.layout_alert_button_negative).setOnClickListener {
                negativeButtonAction()
                dismiss()
            }
        }else{
            view.findViewById<MaterialButton>(R.id.layout_alert_button_negative).visibility = View.GONE
        }

        view.findViewById<MaterialButton>(R.id.layout_alert_button_positive).text = positiveButtonText
        view.findViewById<MaterialButton>(R.id.layout_alert_button_positive).setOnClickListener {
            positiveButtonAction()
            dismiss()
        }

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Both flags are set before show(). Together they block closing with the back key and with
        // a touch outside the dialog.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        this.create()
        this.show()
    }
}
