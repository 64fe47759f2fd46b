/*
 * Drives the change-password form. It checks the three password fields, then sends the current and
 * new passwords to the repository on a background coroutine and handles the result on the main
 * thread. On success it goes back to the previous screen. A 401 logs the user out, and any other
 * failure shows the first error message. Check errors are shown at once and no request is sent.
 */
package mt.think.whitelabelapp.ui.main.screen_more_profile_reset_pass

import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.loyalebasicapp.ui.ui_data_models.UiChangePassDataModel
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter

class ResetPassPresenter(fragment: ResetPassFragment) : WhitelabelMainActivityBaseFragmentPresenter(fragment) {
    fun resetPassClicked() {
        val errorMessage = validateFields()
        if (errorMessage.isEmpty()) {
            activityPresenter.showProgress()
            val changePassModel = getChangePassModelFromFields()

            // The repository call runs on GlobalScope's default dispatcher, so UI work must switch
            // back to Dispatchers.Main below.
            job = GlobalScope.launch {
                val holder = repository.performChangePass(changePassModel)

                withContext(Dispatchers.Main) {
                    activityPresenter.hideProgress()
                    if (holder.isSucceed()) {
                        backToPrevScreen()
                    } else {
                        // A 401 ends the session through logout instead of showing a message.
                        if (holder.errorCode == 401){
                            activityPresenter.performLogout()
                            return@withContext
                        }else {
                            activityPresenter.activity.showError(holder.errorMessages!![0])
                        }
                    }
                }
            }
        } else {
            activityPresenter.activity.showError(errorMessage)
        }
    }

    /**
     * Reads the field text at call time; the confirm field is used only in validateFields.
     */
    private fun getChangePassModelFromFields(): UiChangePassDataModel {
        val oldPass = fragment.view!!.findViewById<EditText>(R.id.fragment_reset_pass_password_current).text.toString()
        val newPass = fragment.view!!.findViewById<EditText>(R.id.fragment_reset_pass_password).text.toString()

        return UiChangePassDataModel(oldPass, newPass)
    }

    /**
     * An empty result means valid, and messages are appended. For example, if new is "" and
     * confirm is "a", both messages are returned. If all three fields are empty, new and confirm
     * match, so only the empty-password message is returned.
     */
    private fun validateFields(): String {
        var result = ""
        if (fragment.view!!.findViewById<EditText>(R.id.fragment_reset_pass_password_current).text.isEmpty() ||
            fragment.view!!.findViewById<EditText>(R.id.fragment_reset_pass_password).text.isEmpty() ||
            fragment.view!!.findViewById<EditText>(R.id.fragment_reset_pass_password_conirm).text.isEmpty()){
            result += getResString(R.string.error_empty_password)
        }
        if (fragment.view!!.findViewById<EditText>(R.id.fragment_reset_pass_password).text.toString() !=
                fragment.view!!.findViewById<EditText>(R.id.fragment_reset_pass_password_conirm).text.toString()){
            result += getResString(R.string.error_passwords_doesnt_match)
        }

        return result
    }
}
