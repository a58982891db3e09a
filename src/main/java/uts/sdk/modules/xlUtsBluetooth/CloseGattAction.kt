/*
 * Function object that calls disconnect on whatever GATT it receives.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.bluetooth.BluetoothGatt

// GATT关闭操作
object CloseGattAction : (BluetoothGatt) -> Unit {
  override fun invoke(gatt: BluetoothGatt) {
    gatt.disconnect()
  }
}
