/*
 * Bluetooth service description holding its uuid and whether it is the primary service, which
 * defaults to false.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BLEService(
	/**
	 * 蓝牙设备服务的 uuid
	 */
	@JsonNotNull
	var uuid: String,
	/**
	 * 该服务是否为主服务
	 */
	@JsonNotNull
	var isPrimary: Boolean = false
) : UTSObject() {
}
