/*
 * Data holder for one scanned Bluetooth device, with its identifiers, its signal strength, and the
 * manufacturer data and service UUIDs from its advertisement, all marked JsonNotNull.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * serviceData and connectable default to null, so a scan result that lacks them can leave them
 * out.
 */
open class BlueToothDevice constructor(
	/**
	 * 蓝牙设备 Id，用于区分设备
	 */
	@JsonNotNull
	var deviceId: String,
	/**
	 * 蓝牙设备名称，某些设备可能没有
	 */
	@JsonNotNull
	var name: String,
	/**
	 * 蓝牙广播名称，表示设备本地名称。当广播包为单独的扫描回应包时，广播中可不包含这个字段（Android 不包含在扫描回应包中的设备其 localName 字段将为空字符串）
	 */
	@JsonNotNull
	var localName: String,
	/**
	 * 当前蓝牙设备的信号强度 单位 dBm
	 */
	@JsonNotNull
	var RSSI: Number,
	/**
	 * 当前蓝牙设备的广播数据段中的ManufacturerData数据段
	 */
	@JsonNotNull
	var advertisData: UTSArray<Number>,
	/**
	 * 当前蓝牙设备的广播数据段中的ServiceUuids数据段
	 */
	@JsonNotNull
	var advertisServiceUUIDs: UTSArray<String>,
	/**
	 * 当前蓝牙设备的广播数据段中的ServiceData数据段
	 */
	var serviceData: Map<String, UTSArray<Number>>? = null,
	/**
	 * 当前蓝牙设备是否可连接
	 */
	var connectable: Boolean? = null
) : UTSObject() {
}
