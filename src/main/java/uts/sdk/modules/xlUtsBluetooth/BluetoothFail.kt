/*
 * Bluetooth UniError whose message is looked up in UniErrorsEN by code, or is left empty when the
 * lookup yields null.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError

open class BluetoothFail(errCode: Number) : UniError(), IBluetoothFail {
	init {
		this.errSubject = UniErrorSubject
		this.errCode = errCode

		// 设置默认的错误描述
		UniErrorsEN[errCode].let {
			this.errMsg = it ?: ""
		}
	}
}
