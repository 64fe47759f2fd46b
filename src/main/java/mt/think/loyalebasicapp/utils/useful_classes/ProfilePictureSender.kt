package mt.think.loyalebasicapp.utils.useful_classes

import android.app.Activity
import android.content.Intent
import android.view.View
import java.io.File
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.loyalebasicapp.utils.getImageFileFromUri

/**
 * Lets the user pick an image with the system picker, copies it into the cache directory and hands
 * the file to onImageFileReady. The result comes back through the activity
 * presenter's onActivityResultHandler, which this replaces.
 */
class ProfilePictureSender(private val view: View,
                           private val activity: BaseActivity<*>,
                           private val onImageFileReady: (File) -> Unit) {

    fun addPhotoButtonClicked() {
        activity.presenter.onActivityResultHandler = { requestCode, resultCode, data ->
            val imageUri = data?.data
            if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && imageUri != null) {
                val imageFile = getImageFileFromUri(imageUri, view.context)
                onImageFileReady(imageFile)
            }
        }
        val pickImageIntent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.startActivityForResult(pickImageIntent, PICK_IMAGE_REQUEST_CODE)
    }

    companion object {
        // 1 and 2 are taken by the credentials save and picker requests of the login presenters.
        const val PICK_IMAGE_REQUEST_CODE = 3
    }
}
