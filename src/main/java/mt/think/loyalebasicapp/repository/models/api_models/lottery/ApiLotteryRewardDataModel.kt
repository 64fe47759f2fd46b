package mt.think.loyalebasicapp.repository.models.api_models.lottery

/**
 * A reward of a lottery.
 */
class ApiLotteryRewardDataModel
