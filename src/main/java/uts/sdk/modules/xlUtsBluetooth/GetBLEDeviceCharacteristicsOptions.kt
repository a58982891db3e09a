/*
 * Typed options for a characteristics query on one service of one device. deviceId and serviceId
 * identify the target, and the success, fail and complete callbacks are optional.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEDeviceCharacteristicsOptions(
  @JsonNotNull
  var deviceId: String,
  @JsonNotNull
  var serviceId: String,
  success: ((res: GetBLEDeviceCharacteristicsSuccessCallbackResult) -> Unit)? = null,
  fail: ((error: UniError) -> Unit)? = null,
  complete: ((result: Any) -> Unit)? = null
) : UTSObject() {
    var success: ((res: GetBLEDeviceCharacteristicsSuccessCallbackResult) -> Unit)? = success;
    var fail: ((error: UniError) -> Unit)? = fail;
    var complete: ((result: Any) -> Unit)? = complete;
}
