/*
 * JSON-object form of the discovery options, built with no arguments. All fields start null, and
 * the callbacks are untyped UTSCallback values rather than typed functions.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class StartBluetoothDevicesDiscoveryOptionsJSONObject (
) : UTSJSONObject() {
  open var services: UTSArray<String>? = null;
  open var allowDuplicatesKey: Boolean? = null;
  open var interval: Number? = null;
  open var powerLevel: String? = null;
  open var success: UTSCallback? = null;
  open var fail: UTSCallback? = null;
  open var complete: UTSCallback? = null;
}
