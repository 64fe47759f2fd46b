package mt.think.whitelabelapp.repository.data_models

/**
 * Data of the barcode popup. tierName is empty when the customer has no level.
 */
data class UiBarcodeDataModel(
    val basicUserDataModel: UiBasicUserData,
    val tierName: String
)
