/*
 * JSON-object counterpart of the device-list options, with nullable UTSCallback fields for
 * complete, fail and success.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetBluetoothDevicesOptionsJSONObject: UTSJSONObject(){
    var complete: UTSCallback? = null;
    var fail: UTSCallback? = null;
    var success: UTSCallback? = null;

}
