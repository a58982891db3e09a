/*
 * JSON-backed form of the adapter-closing options, holding the three callbacks as nullable
 * UTSCallback values.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CloseBluetoothAdapterOptionsJSONObject : UTSJSONObject() {
    var success: UTSCallback? = null;
    var fail: UTSCallback? = null;
    var complete: UTSCallback? = null;
}
