/*
 * Looks up a file's display name for a content URI by querying the resolver and reading the
 * OpenableColumns.DISPLAY_NAME column of the first row.
 */
package mt.think.loyalebasicapp.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

fun ContentResolver.getFileName(fileUri: Uri): String {
    val name: String

    val returnCursor = query(fileUri, null, null, null, null)
    if (returnCursor != null) {
        val nameIndex: Int = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        name = returnCursor.getString(nameIndex)
        returnCursor.close()
    } else {
        // When the query returns no cursor, an empty name is returned instead of failing.
        name = ""
    }
    return name
}
