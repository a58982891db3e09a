/*
 * Appends each device it is given to the shared array, keeping call order and any duplicates.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSArray

/**
 * 设备收集器
 */
class DeviceCollector(
  private val devices: UTSArray<BlueToothDevice>
) : (BlueToothDevice) -> Unit {
  override fun invoke(device: BlueToothDevice) {
    devices.push(device)
  }
}
