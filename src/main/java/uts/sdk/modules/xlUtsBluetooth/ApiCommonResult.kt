/*
 * Result reported back to callers, holding an error code and a message, both marked JsonNotNull.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ApiCommonResult(
	/**
	 * 错误码
	 */
	@JsonNotNull
	var errCode: Number,
	/**
	 * 错误信息
	 */
	@JsonNotNull
	var errMsg: String,
) : UTSObject() {
}
