/*
 * Typed options for starting device discovery. Every field is optional and null by default, and
 * each lands in an open, mutable property that subclasses may override.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class StartBluetoothDevicesDiscoveryOptions (
  services: UTSArray<String>? = null,
  allowDuplicatesKey: Boolean? = null,
  interval: Number? = null,
  powerLevel: String? = null,
  success: ((ApiCommonResult) -> Unit)? = null,
  fail: ((UniError) -> Unit)? = null,
  complete: ((Any) -> Unit)? = null,
) : UTSObject() {
  /**
   * Each property starts from the constructor argument of the same name, so named arguments can
   * set any subset.
   */
  open var services: UTSArray<String>? = services;
  open var allowDuplicatesKey: Boolean? = allowDuplicatesKey;
  open var interval: Number? = interval;
  open var powerLevel: String? = powerLevel;
  open var success: ((ApiCommonResult) -> Unit)? = success;
  open var fail: ((UniError) -> Unit)? = fail;
  open var complete: ((Any) -> Unit)? = complete;
}
