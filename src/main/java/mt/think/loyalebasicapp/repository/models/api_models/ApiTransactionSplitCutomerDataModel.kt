package mt.think.loyalebasicapp.repository.models.api_models

/**
 * One customer a transaction was split with.
 */
class ApiTransactionSplitCutomerDataModel
