/*
 * The backend's reply to a device check: a status flag and an optional message.
 */
package models

class DeviceCheckResponse(private val status: Boolean?, private val message: String?) {
    fun getStatus() = status

    fun getMessage() = message
}
