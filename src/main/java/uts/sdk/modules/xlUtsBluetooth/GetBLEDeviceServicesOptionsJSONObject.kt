/*
 * Untyped JSON form of the services-query options. deviceId is lateinit and throws if it is read
 * before assignment.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetBLEDeviceServicesOptionsJSONObject() : UTSJSONObject() {
    open lateinit var deviceId: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
