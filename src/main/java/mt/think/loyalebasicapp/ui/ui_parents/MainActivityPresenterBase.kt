/*
 * Activity presenter base that adds a logout confirmation dialog to BaseActivityPresenter.
 */
package mt.think.loyalebasicapp.ui.ui_parents

import androidx.appcompat.app.AlertDialog
import mt.think.loyalebasicapp.R
import mt.think.loyalebasicapp.repository.DataCash
import mt.think.loyalebasicapp.repository.Repository

abstract class MainActivityPresenterBase(repository: Repository<out DataCash>) :
    BaseActivityPresenter(repository) {

    //********<logout>***********************************************

    fun showLogoutDialog() {
        // Builds a new dialog on each call using the activity for context and strings; only the
        // positive button calls performLogout, while cancel just dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.log_out))
            .setMessage(activity.getString(R.string.phrase_confirm_logout))
            .setPositiveButton(activity.getString(android.R.string.yes)) { _, _ ->
                performLogout()
            }
            .setNegativeButton(activity.getString(android.R.string.cancel)) { _, _ ->
            }
            .create()
            .show()
    }
    //********</logout>**********************************************

}
