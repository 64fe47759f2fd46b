/*
 * Builds Google Maps marker icons by drawing drawable resources onto bitmaps, and rewrites photo
 * files upright according to their EXIF orientation. Both marker overloads pass their sizes to
 * bitmapDescriptorFromVector, which paints the drawable onto a fresh ARGB bitmap of that size. The
 * rotation path reads the orientation tag, decodes the file at reduced size, rotates the pixels
 * and writes the result back over the same file.
 */
package mt.think.loyalebasicapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Uses a default marker size of 61 by 82 pixels.
 */
fun getMapMarker(context: Context, @DrawableRes icMapMarker: Int): BitmapDescriptor {
    return bitmapDescriptorFromVector(context, icMapMarker, 61, 82)
}

fun getMapMarker(context: Context, @DrawableRes icMapMarker: Int, width: Int, height: Int): BitmapDescriptor {
    return bitmapDescriptorFromVector(context, icMapMarker, width, height)
}


/**
 * setBounds stretches the drawable to fill the whole width by height bitmap before it is drawn.
 */
fun bitmapDescriptorFromVector(context: Context, vectorDrawableResourceId: Int, width: Int, height: Int): BitmapDescriptor {
    val background = ContextCompat.getDrawable(context, vectorDrawableResourceId)
    background!!.setBounds(0, 0, width, height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    background.draw(canvas)
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

fun rotateImage(imagePath: String) {
    val imageFile = File(imagePath)
    rotateImage(imageFile)
}

fun rotateImage(imageFile: File) {
    try {
        val ei: ExifInterface = ExifInterface(imageFile.path)
        val orientation: Int = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Only the three pure rotation tags map to an angle; every other value, mirrored ones
        // included, gives 0, so the pixels are left unrotated.
        val angle = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                90
            }

            ExifInterface.ORIENTATION_ROTATE_180 -> {
                180
            }

            ExifInterface.ORIENTATION_ROTATE_270 -> {
                270
            }

            else -> {
                0
            }
        }

        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())

        val bmOptions = BitmapFactory.Options()
        // Decodes at half width and half height, a quarter of the pixels, so the saved image is
        // smaller than the source even when the angle is 0.
        bmOptions.inSampleSize = 2
        var bitmap = FileInputStream(imageFile).use { BitmapFactory.decodeStream(it, null, bmOptions) }!!
        // A 90 or 270 turn swaps the sides, e.g. a 4000x3000 photo decodes to 2000x1500 and
        // becomes 1500x2000.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        // Overwrites the source file with PNG data whatever its name or extension; the quality
        // value of 100 has no effect on lossless PNG.
        val out = FileOutputStream(imageFile)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.close()

    } catch (ex: Exception) {
    }

}
