/*
 * Adapts BluetoothAdapter.LeScanCallback to a nullable Kotlin function, converting the Int RSSI to
 * a UTSNumber before forwarding; with a null function, scan results are dropped.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

import io.dcloud.uts.UTSNumber

 open class BluetoothLeScanCallback(
	private val callback: ((BluetoothDevice, Number, ByteArray) -> Unit)?
) : BluetoothAdapter.LeScanCallback {
	
	override fun onLeScan(
		device:BluetoothDevice,
		rssi: Int,
		scanRecord: ByteArray
	) {
		//将rssi Int类型更换为UTSNumber确保类型一致
		callback?.invoke(device,UTSNumber.from(rssi),scanRecord)
	}
}
