/*
 * Typed options for a services query on the device identified by deviceId. The success, fail and
 * complete callbacks default to null and are copied into mutable properties.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEDeviceServicesOptions(
    @JsonNotNull
    var deviceId: String,
    success: ((res: GetBLEDeviceServicesSuccessCallbackResult) -> Unit)? = null,
    fail: ((error: UniError) -> Unit)? = null,
    complete: ((result: Any) -> Unit)? = null
) : UTSObject() {
    var success: ((res: GetBLEDeviceServicesSuccessCallbackResult) -> Unit)? = success;
    var fail: ((error: UniError) -> Unit)? = fail;
    var complete: ((result: Any) -> Unit)? = complete;
}
