/*
 * Typed options for an MTU query on the device named by deviceId. writeType is optional and null
 * by default, as are the success, fail and complete callbacks.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEMTUOptions(
      @JsonNotNull
      var deviceId : String,
    var writeType: String? = null,
    success: ((res: GetBLEMTUSuccessCallbackResult) -> Unit)? = null,
    fail: ((error: UniError) -> Unit)? = null,
    complete: ((result: Any) -> Unit)? = null,
) : UTSObject() {
      var success: ((res: GetBLEMTUSuccessCallbackResult) -> Unit)? = success;
    var fail: ((error: UniError) -> Unit)? = fail;
    var complete: ((result: Any) -> Unit)? = complete;
}
