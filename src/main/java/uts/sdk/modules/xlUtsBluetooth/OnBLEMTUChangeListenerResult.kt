package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 
 * @param {string} deviceId 蓝牙设备 id
 * @param {number} mtu 变化后该蓝牙设备的最大传输单元值。
 */
open class OnBLEMTUChangeListenerResult (
    @JsonNotNull
    open var deviceId: String,
    @JsonNotNull
    open var mtu: Number,
) : UTSObject() {
}
