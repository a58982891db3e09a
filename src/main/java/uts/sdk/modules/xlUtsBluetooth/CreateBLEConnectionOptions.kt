/*
 * Arguments for opening a BLE connection: a required device id, an optional timeout, and optional
 * success, fail and complete callbacks.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CreateBLEConnectionOptions constructor(
    deviceId: String,
    timeout: Number? = null,
    success: ((ApiCommonResult) -> Unit)? = null,
    fail: ((UniError) -> Unit)? = null,
    complete: ((Any) -> Unit)? = null
) : UTSObject() {
    @JsonNotNull
    open var deviceId: String = deviceId;
    /**
     * Timeout stays null unless it is passed. This class enforces no unit or range on it.
     */
    open var timeout: Number? = null
    open var success: ((ApiCommonResult) -> Unit)? = null
    open var fail: ((UniError) -> Unit)? = null
    open var complete: ((Any) -> Unit)? = null

    init {
        this.deviceId = deviceId;
        this.timeout = timeout;
        this.success = success;
        this.fail = fail;
        this.complete = complete;
    }
}
