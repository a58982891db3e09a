/*
 * JSON-object options for setting the MTU; deviceId and mtu are lateinit and throw if read before
 * being set.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SetBLEMTUOptionsJSONObject : UTSJSONObject() {
    open lateinit var deviceId: String
    open lateinit var mtu: Number
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
