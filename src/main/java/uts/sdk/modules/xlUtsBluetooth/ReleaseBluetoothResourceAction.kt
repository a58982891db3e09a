/*
 * Logs that adapter resource release is starting, then calls closeBluetoothManager and hands it
 * ReleaseBluetoothResourceDoneAction.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.console

internal object ReleaseBluetoothResourceAction : () -> Unit{
    override fun invoke() {
        console.info("开始释放蓝牙适配器相关的资源", " at uni_modules/xl-uts-bluetooth/utssdk/app-android/index.uts:36");
        closeBluetoothManager(ReleaseBluetoothResourceDoneAction)
    }
}
