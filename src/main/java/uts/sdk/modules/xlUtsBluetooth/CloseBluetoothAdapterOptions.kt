/*
 * Options for closing the Bluetooth adapter, made up only of optional success, fail and complete
 * callbacks. With no arguments, every callback is null.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class CloseBluetoothAdapterOptions constructor(
    success: ((ApiCommonResult) -> Unit)? = null,
    fail: ((UniError) -> Unit)? = null,
    complete: ((Any) -> Unit)? = null
) : UTSObject() {
    /**
     * Success receives an ApiCommonResult, fail receives a UniError, and complete receives an
     * untyped value.
     */
    open var success: ((ApiCommonResult) -> Unit)? = null
    open var fail: ((UniError) -> Unit)? = null
    open var complete: ((Any) -> Unit)? = null

    init {
        this.success = success;
        this.fail = fail;
        this.complete = complete;
    }
}
