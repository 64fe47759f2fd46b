package mt.think.loyalebasicapp.repository.models.api_models

/**
 * An additional field of a reward.
 */
class ApiRewardsAdditionalField
