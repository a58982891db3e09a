package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 
 * @param {string} deviceId 蓝牙设备 id
 * @param {boolean} connected 连接目前的状态
 */
open class OnBLEConnectionStateChangeListenerResult (
    @JsonNotNull
    open var deviceId: String,
    @JsonNotNull
    open var connected: Boolean = false,
) : UTSObject() {
}
