package mt.think.loyalebasicapp.utils

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Extension function to show snack bar simply
 * @param msgId (Int) : resource id to the message you wanted to show in snack bar
 * @param length (Int) :  (Duration of the Snackbar) | constant flag like Snackbar.LENGTH_SHORT, Snackbar.LENGTH_LONG
 * @return void
 * */
fun View.showSnackbar(msgId: Int, length: Int) {
    // The string is resolved through the view's context, so that context's locale applies.
    val msg = context.getString(msgId)
    showSnackbar(msg, length)
}

/**
 * Extension function to show snack bar simply
 * @param msg (String) : the message you wanted to show in snack bar
 * @param length (Int) :  (Duration of the Snackbar) | constant flag like Snackbar.LENGTH_SHORT, Snackbar.LENGTH_LONG
 * @return void
 * */
fun View.showSnackbar(
    msg: String,
    length: Int
) {
    // A null action text means no action button is added, so the empty lambda never runs.
    showSnackbar(msg, length, null) {}
}

/**
 * Extension function to show snack bar with action simply
 * @param msgId (Int) : resource id to the message you wanted to show in snack bar
 * @param length (Int) :  (Duration of the Snackbar) | constant flag like Snackbar.LENGTH_SHORT, Snackbar.LENGTH_LONG
 * @param actionMessageId (Int) : resource id to the action message to display
 * @param action (View) -> Unit  function with the action you wanted to perform on snack bar button click
 * @return void
 * */

fun View.showSnackbar(
    msgId: Int,
    length: Int,
    actionMessageId: Int,
    action: (View) -> Unit
) {
    // Both the message and the action label are resolved from resources before delegating.
    val msg = context.getString(msgId)
    showSnackbar(
        msg = msg,
        length = length,
        actionMessage = context.getString(actionMessageId),
        action = action
    )
}

/**
 * Extension function to show snack bar simply
 * @param msg (String) : the message you wanted to show in snack bar
 * @param length (Int) :  (Duration of the Snackbar) | constant flag like Snackbar.LENGTH_SHORT, Snackbar.LENGTH_LONG
 * @param actionMessage (CharSequence?) : action messsage to display
 * @param action (View) -> Unit  function with the action you wanted to perform on snack bar button click
 * @return void
 * */
fun View.showSnackbar(
    msg: String,
    length: Int,
    actionMessage: CharSequence?,
    action: (View) -> Unit
) {
    // The action is registered only when actionMessage is non-null. The callback receives the view
    // the snackbar was made from, not the action button.
    Snackbar.make(this, msg, length).apply {
        actionMessage?.let {
            setAction(it) {
                action(this@showSnackbar)
            }
        }
        show()
    }
}
