package mt.think.loyalebasicapp.repository

import java.util.Date

/**
 * In-memory copy of what the repository also keeps in LocalStorage; a null field means "not read yet".
 */
open class DataCash {
    var userToken: String? = null
    var userId: String? = null
    var additionalFieldKeyToIdMap: HashMap<String, String>? = null
    var notificationToken: String? = null
    var date: Date? = null

    open fun clearFields() {
        userToken = null
        userId = null
        additionalFieldKeyToIdMap = null
        notificationToken = null
        date = null
    }
}
