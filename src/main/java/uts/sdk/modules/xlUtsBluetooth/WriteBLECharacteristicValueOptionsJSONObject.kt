/*
 * Holds the same characteristic-write options as WriteBLECharacteristicValueOptions in JSON-object
 * form, with each callback as a UTSCallback.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class WriteBLECharacteristicValueOptionsJSONObject : UTSJSONObject() {
	/**
	 * Reading any of these four lateinit fields before it is set throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var deviceId: String
	lateinit var serviceId: String
	lateinit var characteristicId: String
	lateinit var value: UTSArray<Number>
	var writeType: String? = null
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
	var complete: UTSCallback? = null
}
