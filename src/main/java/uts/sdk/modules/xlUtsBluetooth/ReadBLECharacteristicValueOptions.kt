package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 
 * @param {string} deviceId 蓝牙设备 id
 * @param {string} serviceId 蓝牙服务的 UUID
 * @param {string} characteristicId 蓝牙特征的 UUID
 * @param {function<ApiCommonResult>} success — 接口调用成功的回调函数
 * @param {function<UniError>} fail — 接口调用失败的回调函数
 * @param {function<any>} complete — 接口调用结束的回调函数（调用成功、失败都会执行）
 */
open class ReadBLECharacteristicValueOptions (
    @JsonNotNull
    open var deviceId: String,
    @JsonNotNull
    open var serviceId: String,
    @JsonNotNull
    open var characteristicId: String,
    open var success: ((result: ApiCommonResult) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject() {
}
