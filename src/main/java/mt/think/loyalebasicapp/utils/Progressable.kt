/*
 * Contract for showing and hiding a progress indicator.
 */
package mt.think.loyalebasicapp.utils

interface Progressable {
    fun showProgress()
    fun hideProgress()
}
