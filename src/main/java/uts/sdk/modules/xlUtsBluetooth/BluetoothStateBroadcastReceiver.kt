/*
 * Hands the new state from each adapter state-change broadcast to the callback. Other actions are
 * ignored, and a missing state extra arrives as BluetoothAdapter.ERROR.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 蓝牙适配器状态广播接收器：把新状态（10 关闭，11 正在打开，12 打开，13 正在关闭）交给回调
 */
open class BluetoothStateBroadcastReceiver(
	private val callback: (Number) -> Unit
) : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
			callback(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
		}
	}
}
