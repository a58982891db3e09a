/*
 * Untyped JSON counterpart of GetBLEDeviceCharacteristicsOptions. deviceId and serviceId are
 * lateinit, so reading either before it is set throws.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetBLEDeviceCharacteristicsOptionsJSONObject() : UTSJSONObject() {
    open lateinit var deviceId: String
    open lateinit var serviceId: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
