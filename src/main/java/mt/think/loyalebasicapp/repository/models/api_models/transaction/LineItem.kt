package mt.think.loyalebasicapp.repository.models.api_models.transaction

/**
 * One line of a purchase transaction.
 */
class LineItem
