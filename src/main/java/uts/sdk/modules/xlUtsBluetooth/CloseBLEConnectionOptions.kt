/*
 * Carries the arguments for closing a BLE connection: the required device id and optional success,
 * fail and complete callbacks, each null when not passed.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CloseBLEConnectionOptions constructor(
    deviceId: String,
    success: ((ApiCommonResult) -> Unit)? = null,
    fail: ((UniError) -> Unit)? = null,
    complete: ((Any) -> Unit)? = null
) : UTSObject() {
    /**
     * DeviceId is the only field marked JsonNotNull and the only constructor parameter without a
     * default.
     */
    @JsonNotNull
    open var deviceId: String = deviceId;
    open var success: ((ApiCommonResult) -> Unit)? = null
    open var fail: ((UniError) -> Unit)? = null
    open var complete: ((Any) -> Unit)? = null

    init {
        this.deviceId = deviceId;
        this.success = success;
        this.fail = fail;
        this.complete = complete;
    }
}
