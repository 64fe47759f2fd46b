package mt.think.loyalebasicapp.utils

/**
 * textValue is the "type" value a push message carries in its data.
 */
enum class NotificationsDestinations(val textValue: String) {
    ALERTS("alerts"), TRANSACTIONS("transactions"), REWARDS("rewards")
}
