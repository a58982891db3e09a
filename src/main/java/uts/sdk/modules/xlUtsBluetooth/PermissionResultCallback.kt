/*
 * Receives a permission result and runs the stored callback if one is set. If that callback
 * throws, the error goes to the manager's 10008 failure report together with the API name and the
 * fail and complete handlers.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray

/**
 * 权限请求结果回调
 */
class PermissionResultCallback(
  private val callback: (() -> Unit)?,
  private val manager: UTSBluetoothManager,
  private val apiName: String,
  private val fail: ((UniError) -> Unit)?,
  private val complete: ((Any) -> Unit)?
) : (Boolean, UTSArray<String>) -> Unit {
  override fun invoke(isPermitAll: Boolean, permissions: UTSArray<String>) {
    try {
      // The flag only picks the branch. Either way the same callback runs, and the permissions
      // list is not read.
      if (isPermitAll) {
        // 权限获取成功
        if (callback != null) {
          callback.invoke()
        }
      } else {
        // 权限获取失败
        if (callback != null) {
          callback.invoke()
        }
      }
    } catch (error: Throwable) {
      // The message reads "<apiName>:fail on authorized callback", for example
      // "startBluetoothDevicesDiscovery:fail on authorized callback".
      manager.callOnAPIFailed10008(
        "$apiName:fail on authorized callback",
        error,
        fail,
        complete
      )
    }
  }
}
