/*
 * Only logs an info message that the adapter is closed and its resources are released; it does no
 * cleanup itself.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.console

internal object ReleaseBluetoothResourceDoneAction : () -> Unit {
    override fun invoke() {
        console.info("关闭蓝牙适配器完成，已经释放相关的资源。", " at uni_modules/xl-uts-bluetooth/utssdk/app-android/index.uts:39");
    }
}
