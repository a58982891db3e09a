package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 写设备特征值的参数
 */
open class WriteBLECharacteristicValueOptions constructor(
	/**
	 * 蓝牙设备 id
	 */
	@JsonNotNull
	var deviceId: String,
	/**
	 * 蓝牙服务 uuid
	 */
	@JsonNotNull
	var serviceId: String,
	/**
	 * 蓝牙特征值的 uuid
	 */
	@JsonNotNull
	var characteristicId: String,
	/**
	 * 二进制数据
	 */
	@JsonNotNull
	var value: UTSArray<Number>,
	/**
	 * 写入类型
	 */
	var writeType: String? = null,
	var success: ((data: ApiCommonResult) -> Unit)? = null,
	var fail: ((res: UniError) -> Unit)? = null,
	var complete: ((data: Any) -> Unit)? = null
) : UTSObject() {
}
