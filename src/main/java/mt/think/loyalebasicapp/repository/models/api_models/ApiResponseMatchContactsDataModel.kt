package mt.think.loyalebasicapp.repository.models.api_models

import java.util.ArrayList

//DATA MODEL FOR THE CONTACTS MATCHING DATA RESPONSE
data class ApiResponseMatchContactsDataModel(
    val contactMatches: ArrayList<String>
)
