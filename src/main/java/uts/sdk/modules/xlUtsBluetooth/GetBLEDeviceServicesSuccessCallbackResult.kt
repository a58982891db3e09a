/*
 * Success payload for a services query, holding an errMsg string and the list of discovered
 * services.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GetBLEDeviceServicesSuccessCallbackResult(
  @JsonNotNull
  var errMsg: String,
  @JsonNotNull
  var services: UTSArray<BLEService>,
) : UTSObject() {
}
