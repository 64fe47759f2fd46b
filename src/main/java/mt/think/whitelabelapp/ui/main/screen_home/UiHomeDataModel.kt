package mt.think.whitelabelapp.ui.main.screen_home

import mt.think.whitelabelapp.repository.data_models.UiBasicUserData
import mt.think.whitelabelapp.repository.data_models.WhitelabelUiTransactionDataModel

/**
 * Home screen payload: the customer's data and the recent transactions.
 */
data class UiHomeDataModel(
    val userData: UiBasicUserData,
    val transactionsList: ArrayList<WhitelabelUiTransactionDataModel>
)
