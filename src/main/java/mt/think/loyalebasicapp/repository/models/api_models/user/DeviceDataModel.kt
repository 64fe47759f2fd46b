package mt.think.loyalebasicapp.repository.models.api_models.user

/**
 * Every field is nullable, so any device or app detail may be left out.
 */
data class DeviceDataModel(
    val deviceName: String?,
    val deviceVersion: String?,
    val osName: String?,
    val osVersion: String?,
    val appName: String?,
    val appVersion: String?,
    val comments: String?
)
