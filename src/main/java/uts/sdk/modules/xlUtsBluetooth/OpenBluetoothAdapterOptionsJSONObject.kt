/*
 * JSON-object form of the adapter-opening options, with untyped UTSCallback callbacks; every field
 * may stay null.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenBluetoothAdapterOptionsJSONObject : UTSJSONObject() {
    open var mode: String? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
