/*
 * Shared base for activities that delegate their behaviour to a presenter of type T. Lifecycle
 * callbacks pass locale setup, activity results and permission results to the presenter. onResume
 * asks the presenter whether to reveal a development label. The presenter reaches back into the
 * activity for progress display, which comes from the Progressable interface. The other methods
 * wrap alert dialogs, either the platform AlertDialog or CustomAlertDialog, with fixed OK texts
 * and no-op defaults.
 */
package mt.think.loyalebasicapp.ui.ui_parents

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import mt.think.loyalebasicapp.R
import mt.think.loyalebasicapp.utils.Progressable
import mt.think.loyalebasicapp.utils.useful_classes.CustomAlertDialog

abstract class BaseActivity<T : BaseActivityPresenter> : AppCompatActivity(), Progressable {

    /**
     * Subclasses must supply this before attachBaseContext runs, because that callback already
     * uses it.
     */
    abstract val presenter: T
    /**
     * View id of an ImageView in the subclass layout; null means the screen has no development
     * label and nothing is shown.
     */
    open val devLabelId: Int? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // This runs once the base context is attached, so the stored locale is applied before
        // onCreate builds any views.
        presenter.updateLocale()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume; the label is only ever made visible here and never hidden
        // again.
        showDevLabelInCaseOfDevServer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded to whatever handler lambda the presenter holds at the time; by default the
        // result is ignored.
        presenter.onActivityResultHandler(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.onPermissionResultHandler(requestCode, permissions, grantResults)
    }

    private fun showDevLabelInCaseOfDevServer() {
        // Both conditions must hold: the repository reports that the label is wanted, and the
        // subclass has set devLabelId.
        if (presenter.shouldShowDevLabel()) {
            devLabelId?.let {
                findViewById<ImageView>(it).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Open so subclasses can restyle errors; the OK button only dismisses the dialog.
     */
    open fun showError(errorMessage: String) {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(errorMessage)
                .setPositiveButton(getString(android.R.string.ok)) { _, _ -> }
                .create()
                .show()

    }

    open fun showOkToActionDialog(title: String, text: String, onOkPressedAction: () -> Unit) {
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(getString(android.R.string.ok)) { _, _ -> onOkPressedAction() }
                .create()
                .show()
    }

    /**
     * Custom counterpart of showError, with no negative button text and both actions empty.
     */
    fun showErrorCustom(errorMessage: String) {
         CustomAlertDialog(this).showDialogWith(
                 title = getString(R.string.error),
                 text = errorMessage,
                 positiveButtonText = getString(android.R.string.ok),
                 positiveButtonAction = {},
                 negativeButtonAction = {},
                 negativeButtonText = null)
    }

    fun showOkToActionDialogCustom(title: String, text: String, onOkPressedAction: () -> Unit) {
        // The negative button arguments are left to the defaults of showDialogWith.
        CustomAlertDialog(this).showDialogWith(title,
                text,
                positiveButtonText = getString(android.R.string.ok),
                positiveButtonAction = { onOkPressedAction() })
    }

    fun showCustomDialog(title: String, text: String, positiveButtonText: String, positiveButtonAction: () -> Unit) {
        CustomAlertDialog(this).showDialogWith(title,
                text,
                positiveButtonText,
                positiveButtonAction,
                negativeButtonText = null,
                negativeButtonAction = {})
    }

    /**
     * Full pass-through; the title and the negative button text may be null.
     */
    fun showCustomDialog(title: String?,
                         text: String,
                         positiveButtonText: String,
                         positiveButtonAction: () -> Unit,
                         negativeButtonText: String?,
                         negativeButtonAction: () -> Unit) {
        CustomAlertDialog(this).showDialogWith(title,
                text,
                positiveButtonText,
                positiveButtonAction,
                negativeButtonText,
                negativeButtonAction)

    }

    /**
     * Takes string resource ids and reorders the arguments for showDialogWith, e.g. (R.string.a,
     * R.string.b, save, R.string.yes, cancel, R.string.no) becomes title a, text b, yes running
     * save and no running cancel.
     */
    fun showCustomDialog(
            title: Int,
            text: Int,
            onPositiveClick: () -> Unit,
            positiveText: Int,
            onNegativeClick: () -> Unit,
            negativeText: Int) {
        CustomAlertDialog(this).showDialogWith(title,
                text,
                positiveText,
                { onPositiveClick() },
                negativeText,
                { onNegativeClick() })
    }

    /**
     * Same arguments as the single-button custom dialog, but routed to the not-cancelable variant
     * of CustomAlertDialog.
     */
    fun showNotCancelableDialogWith(
            title: String,
            text: String,
            positiveButtonText: String,
            positiveButtonAction: () -> Unit
    ) {
        CustomAlertDialog(this)
                .showNotCancelableDialogWith(
                        title = title,
                        text = text,
                        positiveButtonText = positiveButtonText,
                        positiveButtonAction = positiveButtonAction,
                        negativeButtonAction = {},
                        negativeButtonText = null)
    }

}
