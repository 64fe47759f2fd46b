/*
 * Carries device, operating system, app and carrier details as seven nullable strings, any of
 * which may be missing.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

data class DeviceDataModel(
    val deviceMake: String?,
    val deviceModel: String?,
    val deviceOS: String?,
    val deviceOSVersion: String?,
    val appName: String?,
    val appVersion: String?,
    val deviceCarrier: String?
)
