/*
 * Success payload for a characteristics query, holding the characteristics list and an errMsg
 * string, both non-null.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetBLEDeviceCharacteristicsSuccessCallbackResult(
  @JsonNotNull
  var characteristics: UTSArray<BLECharacteristic>,
  @JsonNotNull
  var errMsg: String
) : UTSObject() {
}
