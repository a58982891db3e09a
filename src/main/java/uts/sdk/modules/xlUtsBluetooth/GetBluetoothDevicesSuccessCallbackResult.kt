/*
 * Device-list result: a non-null array of BlueToothDevice entries and a non-null errMsg, both
 * required at construction.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetBluetoothDevicesSuccessCallbackResult (
    @JsonNotNull
    var devices: UTSArray<BlueToothDevice>,
    @JsonNotNull
    var errMsg: String
): UTSObject() {

}
