/*
 * Describes a customer record as nested immutable data classes. The customer holds optional lists
 * of detailed levels, additional key/value fields and schemes. Each scheme holds a plan and its
 * franchises, and each franchise holds outlets with a coordinate and an address. Nullable types
 * mark fields that may be absent, while ids, created and updated dates and the alerts list must be
 * given when an instance is built. The only behaviour is a lookup that reads one additional field
 * by key and falls back to an empty string, so callers never receive null.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

import java.util.ArrayList

/**
 * Model class for holding a customer details
 */
data class ApiCustomer(
    val id: String,
    val email: String?,
    val firstName: String?,
    val name: String?,
    val lastName: String?,
    val dob: String?,
    val areaCode: String?,
    val mobileNumber: String?,
    val addressLine1: String?,
    val addressLine2: String?,
    val town: String?,
    val state: String?,
    val postCode: String?,
    val country: String?,
    val barCode: String?,
    val createdDate: String,
    val updatedDate: String,
    val lastConnectedDate: String?,
    val lastTransactionDate: String?,
    val profileImageUrl: String?,
    val signUpPlatform: String,
    val onHold: Boolean,
    val deleted: Boolean,
    val emailVerified: Boolean,
    val mobileNumberVerified: Boolean,
    val marketingSub: Boolean,
    val gender: Int,
    val detailedLevels: ArrayList<DetailedLevel>?,
    val additionalCustomerFields: ArrayList<AdditionalField>?,
    val alerts: ArrayList<String>,
    val schemes: ArrayList<Scheme>?
) {
    /*
    Holds the key, value pair of an additional field
    */
    data class AdditionalField(
        val customerId: String,
        val id: String,
        val schemeId: String?,
        val name: String?,
        val key: String?,
        val value: String?,
        val updatedDate: String,
        val createdDate: String,
        val internal: Boolean
    )

    /*
    Holds the level to which a customer belongs inside a tier of a scheme
    */
    data class DetailedLevel(
        val levelId: String,
        val tierId: String,
        val schemeId: String,
        val createdDate: String,
        val updatedDate: String
    )

    /*
    Holds the details of the scheme joined by the customer
    */
    data class Scheme(
        val id: String,
        val name: String?,
        val currency: String?,
        val description: String?,
        val website: String?,
        val color: String?,
        val imageUrl: String?,
        val pointRedemptionPerCurrency: Double,
        val updatedDate: String,
        val createdDate: String,
        val inLoyale: Boolean,
        val hidden: Boolean,
        val franchises: ArrayList<Franchise>,
        val rounding: Int,
        val billingStatus: Int,
        val plan: Plan
    ) {
        /**
         * Named integer values for the rounding and billingStatus fields of Scheme; those fields
         * are plain Int, so the data class itself stores any number, including ones outside these
         * sets.
         */
        companion object {
            // Values of rounding
            const val ROUNDING_0 = 0
            const val ROUNDING_1 = 1
            const val ROUNDING_2 = 2
            const val ROUNDING_3 = 3

            // Values of billingStatus
            const val BILLING_STATUS_0 = 0
            /**
             * The billing status values reuse the same numbers 0 to 3 as the rounding values, so a
             * rounding constant compared against billingStatus would still compile and match.
             */
            const val BILLING_STATUS_1 = 1
            const val BILLING_STATUS_2 = 2
            const val BILLING_STATUS_3 = 3
        }
        /*
        Holds the details of the subscription plan of the scheme
        */
        data class Plan(
            val id: String,
            val name: String?,
            val monthlyBasePrice: Int,
            val yearlyBasePrice: Int,
            val agents: Int,
            val customers: Int,
            val pushNotifications: Int,
            val points: Boolean,
            val referrals: Boolean,
            val coupons: Boolean,
            val pointsExpiry: Boolean,
            val hidden: Boolean,
            val multipleTiers: Boolean,
            val multipleLevels: Boolean,
            val multipleFranchises: Boolean,
            val multipleOutlets: Boolean,
            val api: Boolean,
            val createdDate: String,
            val updatedDate: String
        )
        /*
        Holds the details of a franchise inside a scheme
        */
        data class Franchise(
        val id: String,
        val name: String?,
        val description: String?,
        val schemeId: String,
        val imageUrl: String?,
        val updatedDate: String,
        val createdDate: String,
        val hidden: Boolean,
        val imageGallery: ArrayList<String>?,
        val categories: ArrayList<String>,
        val outlets: ArrayList<Outlet>
    ){
            /*
           Holds the details of a outlet inside a franchise
           */
            data class Outlet(
                val id: String,
                val name: String?,
                val coordinate: ApiCoordinate,
                val address: ApiAddress,
                val phoneNumber: String?,
                val openingHours: ArrayList<String>?,
                val imageUrl: String?,
                val updatedDate: String,
                val createdDate: String,
                val facebook: String?,
                val instagram: String?,
                val hidden: Boolean
            )
        }
    }

    /*
    Method to get an additional field by key
    */
    fun getAdditionalFieldValueByKey(key: String): String {
        // Starts as the empty-string fallback, which is what gets returned when the list is null,
        // no field matches or the matched field's value is null.
        var value = ""
        // apply runs its block only when the list is non-null; with a null list the block is
        // skipped and value stays empty.
        additionalCustomerFields?.apply {
            // find returns the first field whose key equals the argument, so duplicates after it
            // are ignored; for example, fields tier=gold then tier=silver looked up with "tier"
            // give "gold". A field with a null key never matches, since the argument is non-null.
            val field = this.find { it.key == key }
            // A missing field and a field whose value is null both become an empty string, so
            // callers cannot tell an absent key from one stored as empty.
            value = field?.value ?: ""
        }
        return value
    }
}
