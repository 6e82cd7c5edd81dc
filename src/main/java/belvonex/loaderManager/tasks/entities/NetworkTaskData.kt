/*
 * Holds a base URL, endpoint and token for a network task.
 */
package belvonex.loaderManager.tasks.entities

open class NetworkTaskData(val baseUrl: String, val endPoint: String, val token:String) {
}
