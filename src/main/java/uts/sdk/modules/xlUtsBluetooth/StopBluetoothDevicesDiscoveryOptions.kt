/*
 * Typed options for stopping discovery, holding only the three callbacks. Each is optional, null
 * by default, and copied into an overridable property.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class StopBluetoothDevicesDiscoveryOptions (
  success: ((ApiCommonResult) -> Unit)? = null,
  fail: ((UniError) -> Unit)? = null,
  complete: ((Any) -> Unit)? = null,
) : UTSObject() {
  open var success: ((ApiCommonResult) -> Unit)? = success;
  open var fail: ((UniError) -> Unit)? = fail;
  open var complete: ((Any) -> Unit)? = complete;
}
