/*
 * Bluetooth LE characteristic description holding its uuid and its CharacteristicProperties, both
 * marked JsonNotNull.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BLECharacteristic(
	/**
	 * 蓝牙设备特征值的 uuid
	 */
	@JsonNotNull
	var uuid: String,
	@JsonNotNull
	var properties: CharacteristicProperties
) : UTSObject() {
}
