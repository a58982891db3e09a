package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 
 * @param {string} deviceId 蓝牙设备 id
 * @param {string} serviceId 蓝牙设备 service uuid
 * @param {string} characteristicId 特征值 uuid
 * @param {Array<number>} value 特征值最新的值
 */
open class OnBLECharacteristicValueChangeListenerResult (
    @JsonNotNull
    open var deviceId: String,
    @JsonNotNull
    open var serviceId: String,
    @JsonNotNull
    open var characteristicId: String,
    @JsonNotNull
    open var value: UTSArray<Number>,
) : UTSObject() {
}
