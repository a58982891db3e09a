/*
 * JSON-object form of the stop options: three UTSCallback fields, each null until set after
 * construction.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class StopBluetoothDevicesDiscoveryOptionsJSONObject (
) : UTSJSONObject() {
  open var success: UTSCallback? = null;
  open var fail: UTSCallback? = null;
  open var complete: UTSCallback? = null;
}
