/*
 * Contract for cancelling an implementer's background jobs in one call.
 */
package mt.think.loyalebasicapp.utils

interface JobCancelable {
    fun cancelAllBackgroundJobs()
}
