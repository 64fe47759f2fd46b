/*
 * Describes one outlet: its franchise, name, opening hours and image, with address, coordinate,
 * phone, facebook and instagram nullable, so readers must handle their absence.
 */
package mt.think.loyalebasicapp.repository.models.api_models

import mt.think.loyalebasicapp.repository.models.api_models.transaction.Address
import mt.think.loyalebasicapp.repository.models.api_models.transaction.Coordinate

data class Outlet (
    val address: Address?,
    val coordinate: Coordinate?,
    val franchiseId: String,
    val id: String,
    val name: String,
    val openingHours: ArrayList<String> ,
    val phoneNumber: String?,
    val imageUrl: String,
    val facebook: String?,
    val instagram: String?
)
