/*
 * Reports close and create connection failures for the device to the shared manager, giving
 * "adapter off" as the reason, then releases that device's connection.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.bluetooth.BluetoothDevice
import io.dcloud.uts.toUpperCase

/**
 * 适配器关闭设备处理器
 */
class AdapterOffDeviceHandler(
  private val manager: UTSBluetoothManager
) : (BluetoothDevice) -> Unit {
  override fun invoke(device: BluetoothDevice) {
    // The upper-cased address is the device id passed to all three manager calls.
    val deviceId = device.address.toUpperCase()
    
    // 通知关闭连接失败
    manager.callWhenCloseBLEConnectionFail(deviceId, "adapter off")
    
    // 通知创建连接失败
    manager.callWhenCreateBLEConnectionFail(deviceId, 10008, "adapter off")
    
    // 释放连接资源
    manager.releaseConnectionByDeviceId(deviceId)
  }
}
