/*
 * Stateless top-level helpers used across the app: locale switching, dp-to-pixel conversion,
 * dark-mode detection, formatting of names, lists and numbers, device metadata, launching other
 * apps through intents, and copying a content URI into the cache. The functions share no state.
 * Each reads what it needs from the passed Activity or Context, the system Resources or the Build
 * constants. The intent helpers start activities on the Activity they are given.
 */
package mt.think.loyalebasicapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.widget.EditText

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Locale

import mt.think.loyalebasicapp.repository.models.api_models.ApiSignUpPlatformModel
import mt.think.loyalebasicapp.repository.models.api_models.user.DeviceDataModel

/**
 * Applies the locale to both the activity's resources and the application context's resources, so
 * strings looked up through either context follow it; updateConfiguration is deprecated, hence the
 * suppressions.
 */
fun setApplicationLanguage(newLanguage: String, activity: Activity) {
    val resource = activity.resources
    val configuration = resource.configuration
    // newLanguage is a language code such as "en", and no country part is set.
    val locale = Locale(newLanguage)
    configuration.setLocale(locale)
    @Suppress("DEPRECATION")
    resource.updateConfiguration(configuration, resource.displayMetrics)

    val applicationContext = activity.applicationContext
    val appResource = applicationContext.resources
    val appConfiguration = appResource.configuration
    appConfiguration.setLocale(locale)
    @Suppress("DEPRECATION")
    appResource.updateConfiguration(appConfiguration, appResource.displayMetrics)
}

fun convertDpToPixel(dp: Float): Float {
    val metrics = Resources.getSystem().displayMetrics
    // Uses the system-wide density rather than the activity's. At densityDpi 480 the factor is 3,
    // so 56 dp gives 168 px, and the result is rounded to a whole pixel.
    @Suppress("UnnecessaryVariable") val px = dp * (metrics.densityDpi / 160f)
    return Math.round(px).toFloat()
}

fun isDarkModeActive(context: Context): Boolean {
    // Masks uiMode down to its night bits; a null anywhere in the chain falls through to else, so
    // anything but UI_MODE_NIGHT_YES counts as light mode.
    return when (context.resources?.configuration?.uiMode?.and(UI_MODE_NIGHT_MASK)) {
        UI_MODE_NIGHT_YES -> true
        UI_MODE_NIGHT_NO -> false  // Night mode is not active, we're using the light theme
        UI_MODE_NIGHT_UNDEFINED -> false // We don't know what mode we're in, assume light
        else -> false // We don't know what mode we're in, assume light
    }
}

fun EditText.getCapitalizeInCamelCaseString(): String {
    return text.toString().capitalizeInCamelCaseString()
}

/**
 * Lowercases, splits on single spaces and capitalizes each piece, so "hELLO wORLD" becomes "Hello
 * World". Repeated spaces give empty pieces, which keep the extra space inside the result, because
 * trim only strips the leading space added before the first word.
 */
fun String.capitalizeInCamelCaseString(): String {
    val sb = StringBuilder()
    val strArray = lowercase(Locale.getDefault()).split(" ")
    for (s in strArray) {
        sb.append(" ".plus(s.capitalize()))
    }
    return sb.toString().trim()
}

fun getInitialsFromFullName(fullName: String): String {
    if (fullName.isEmpty()) return ""

    // Only the first and last words count, so "john ronald tolkien" gives "JT" and the single word
    // "madonna" gives "M".
    val splitedNames: ArrayList<String> = ArrayList(fullName.split(" "))

    return if (splitedNames.size == 1) {
        getInitialsFromFullName(splitedNames.first(), "")
    } else {
        getInitialsFromFullName(splitedNames.first(), splitedNames.last())
    }
}

/**
 * Either part may be empty and then adds nothing; each initial that is present is uppercased.
 */
fun getInitialsFromFullName(firstName: String, lastName: String): String {

    val firstInitial = if (firstName.isEmpty()) {
        ""
    } else {
        "".plus(firstName[0].uppercaseChar())
    }

    val lastInitial = if (lastName.isEmpty()) {
        ""
    } else {
        "".plus(lastName[0].uppercaseChar())
    }
    return "".plus(firstInitial).plus(lastInitial)
}

/**
 * Returns the platform model as JSON, with the SDK level as a string and the manufacturer and
 * model joined by a space.
 */
fun getSignupPlatformDataForRegistration(): String {
    val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
    val deviceOS = Build.VERSION.SDK_INT
    return Gson().toJson(ApiSignUpPlatformModel(deviceOS.toString(), deviceModel))
}

fun getDeviceData(): DeviceDataModel {
    return DeviceDataModel(
        deviceMake = Build.MANUFACTURER,
        deviceModel = Build.MODEL,
        deviceOS = "Android",
        deviceOSVersion = Build.VERSION.SDK_INT.toString(),
        appName = "Acme Loyalty",
        appVersion = "1.0.6 15",
        deviceCarrier = ""
    )
}

/**
 * Joins the non-null, non-empty arguments with ", ", so ("a", null, "", "b") gives "a, b"; if no
 * argument is usable, the result is an empty string.
 */
fun getStringWithComasFromStringList(vararg strings: String?): String {
    val nonEmptyStrings = ArrayList(strings.toList()).filterNotNull().filter { it.isNotEmpty() }
    return getComaString(ArrayList(nonEmptyStrings), 0) ?: ""
}

/**
 * Builds the string from the end backwards. Past the last index it returns null, so the last
 * element stands alone and each earlier element is prefixed to the rest with ", ". The recursion
 * depth equals the list size.
 */
private fun getComaString(list: ArrayList<String>, index: Int): String? {
    return if (index >= list.size)
        null
    else {
        val stringWithComa: String? = getComaString(list, index + 1)

        if (stringWithComa == null)
            list[index]
        else
            "${list[index]}, $stringWithComa"
    }
}

fun showLocationOnGoogleMap(latLng: LatLng, activity: Activity) {
    // The google.navigation scheme starts navigation to the coordinates, and setPackage restricts
    // the intent to the Google Maps app.
    val gmmIntentUri: Uri = Uri.parse("google.navigation:q=${latLng.latitude},${latLng.longitude}")
    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
    mapIntent.setPackage("com.google.android.apps.maps")
    activity.startActivity(mapIntent)
}

fun openPhoneCallActivity(phoneNumber:String, activity: Activity) {
    // ACTION_DIAL only fills the number into the dialer, so the user still places the call and no
    // call permission is needed.
    val phoneIntent = Intent(Intent.ACTION_DIAL)
    phoneIntent.data = Uri.parse("tel:$phoneNumber")
    activity.startActivity(phoneIntent)
}

fun openSendEmailActivity(emails:Array<String> = arrayOf(), subject:String="", text:String="", activity: Activity) {
    val composeEmailIntent = Intent(Intent.ACTION_SENDTO)
    composeEmailIntent.data = Uri.parse("mailto:") // only email apps should handle this

    composeEmailIntent.putExtra(Intent.EXTRA_EMAIL, emails)
    composeEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    composeEmailIntent.putExtra(Intent.EXTRA_TEXT, text)

    // When no app can handle the intent, the function does nothing instead of starting it.
    if (composeEmailIntent.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(composeEmailIntent)
    }
}

fun openShareIntent(textToShare:String, activity: Activity) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, textToShare)
        type = "text/plain"
    }

    // A null title leaves the chooser with the system's default heading.
    val shareIntent = Intent.createChooser(sendIntent, null)
    activity.startActivity(shareIntent)
}

/**
 * Copies the content into the cache directory under the name reported by getFileName. Throws
 * NullPointerException if no descriptor can be opened.
 * The descriptor, which the input stream reads, and the output stream are closed on the way out,
 * also when the name check throws.
 */
fun getImageFileFromUri(imageUri: Uri, context: Context): File {
    val parcelFileDescriptor = context.contentResolver.openFileDescriptor(imageUri, "r", null)!!
    val inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
    val cacheDir: File = context.cacheDir.canonicalFile
    // The name comes from the content provider. Resolving the canonical path and comparing its
    // parent with the canonical cache directory rejects names such as "../x" or "sub/x".
    val file: File = File(cacheDir, context.contentResolver.getFileName(imageUri)).canonicalFile
    if (file.parentFile != cacheDir) {
        parcelFileDescriptor.close()
        throw IllegalArgumentException("File name must resolve inside the cache directory")
    }
    // An existing cache file with the same name is overwritten.
    val outputStream: OutputStream = FileOutputStream(file)
    parcelFileDescriptor.use { outputStream.use { inputStream.copyTo(outputStream) } }
    return file
}

/**
 * Whole number with thousands separators, for example 12345 gives "12,345".
 */
fun Int.formatNumber(): String = String.format(Locale.US, "%,d", this)

// Same JVM signature as the extension above, so it needs its own JVM name.
@JvmName("formatNumberOf")
fun formatNumber(number: Int): String = number.formatNumber()

/**
 * Two decimals with thousands separators, for example 1234.5 gives "1,234.50".
 */
fun Double.formatMoney(): String = String.format(Locale.US, "%,.2f", this)
