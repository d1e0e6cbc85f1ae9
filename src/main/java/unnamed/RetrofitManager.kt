/*
 * Gives Java and Kotlin callers the Api that ApiClient.get() returns.
 */
package unnamed

object RetrofitManager {
    @JvmStatic fun getApi(): Api = ApiClient.get()
}
