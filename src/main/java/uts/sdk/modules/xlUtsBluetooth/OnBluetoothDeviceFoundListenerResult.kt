/*
 * Wraps a non-null array of BlueToothDevice entries as one result object.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class OnBluetoothDeviceFoundListenerResult (
    @JsonNotNull
    open var devices: UTSArray<BlueToothDevice>,
) : UTSObject() {
}
