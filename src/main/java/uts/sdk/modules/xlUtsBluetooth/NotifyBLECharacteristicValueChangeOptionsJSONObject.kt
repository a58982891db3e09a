/*
 * Carries notify-change options as a JSON object: three required ids, an on/off state, optional
 * callbacks and an optional type.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class NotifyBLECharacteristicValueChangeOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit, so reading any id before it is set throws.
     */
    open lateinit var deviceId: String
    open lateinit var serviceId: String
    open lateinit var characteristicId: String
    open var state: Boolean = false
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
    open var type: String? = null
}
