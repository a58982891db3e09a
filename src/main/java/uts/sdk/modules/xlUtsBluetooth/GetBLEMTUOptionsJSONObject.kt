/*
 * Untyped JSON form of the MTU options. deviceId is lateinit and must be set before it is read.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetBLEMTUOptionsJSONObject() : UTSJSONObject() {
    open lateinit var deviceId : String
    open var writeType: String? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
