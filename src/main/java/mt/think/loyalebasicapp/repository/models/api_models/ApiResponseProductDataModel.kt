package mt.think.loyalebasicapp.repository.models.api_models

/**
 * DATA MODEL FOR THE PRODUCT RESPONSE
 */
class ApiResponseProductDataModel
