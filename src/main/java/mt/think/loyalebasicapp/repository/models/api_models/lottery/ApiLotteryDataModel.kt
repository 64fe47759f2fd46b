package mt.think.loyalebasicapp.repository.models.api_models.lottery

/**
 * A lottery of the scheme.
 */
class ApiLotteryDataModel
