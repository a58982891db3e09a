/*
 * Holds read options as a JSON object: three ids declared lateinit, so reading one before it is
 * set throws, plus optional callbacks.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ReadBLECharacteristicValueOptionsJSONObject : UTSJSONObject() {
    open lateinit var deviceId: String
    open lateinit var serviceId: String
    open lateinit var characteristicId: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
