/*
 * Request to turn value-change notification on or off for one characteristic, addressed by device,
 * service and characteristic ids. Because state defaults to false, notification stays disabled
 * unless the caller sets it to true.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * The three ids must be supplied. The type field stays null unless the caller gives it. On success
 * the callback receives an ApiCommonResult, and on failure it receives a UniError.
 */
open class NotifyBLECharacteristicValueChangeOptions(
    /**
     * 蓝牙设备的id
     */
    @JsonNotNull
    var deviceId: String,

    /**
     * 蓝牙设备特征服务id
     */
    @JsonNotNull
    var serviceId: String,

    /**
     * 蓝牙设备特征值的id
     */
    @JsonNotNull
    var characteristicId: String,

    /**
     * 启用通知
     */
    @JsonNotNull
    var state: Boolean = false,

    /**
     * 订阅方式：indication 或 notification
     */
    var type: String? = null,

    /**
     * 执行成功
     */
    var success: ((result: ApiCommonResult) -> Unit)? = null,

    /**
     * 执行失败
     */
    var fail: ((error: UniError) -> Unit)? = null,

    /**
     * 操作完成
     */
    var complete: ((result: Any) -> Unit)? = null
) : UTSObject()
