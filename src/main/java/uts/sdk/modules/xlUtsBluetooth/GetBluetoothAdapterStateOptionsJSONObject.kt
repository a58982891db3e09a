/*
 * JSON-object form of the adapter-state options, carrying the three callbacks as nullable
 * UTSCallback fields.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetBluetoothAdapterStateOptionsJSONObject: UTSJSONObject(){
    var complete: UTSCallback? = null
    var fail: UTSCallback? = null
    var success: UTSCallback? = null
}
