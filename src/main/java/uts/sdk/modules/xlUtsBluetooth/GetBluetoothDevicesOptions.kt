/*
 * Options for a device-list query; the success, fail and complete callbacks are optional and stay
 * null unless set.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class GetBluetoothDevicesOptions(
    var success: ((result: GetBluetoothDevicesSuccessCallbackResult) -> Unit)? = null,
    var fail: ((error: UniError) -> Unit)? = null,
    var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
