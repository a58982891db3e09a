/*
 * Holds the inputs for reporting a failed API call: a required error code, optional fail and
 * complete callbacks, the throwable behind the failure, a fallback message and a breakCode flag.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CallOnAPIFailedOptions constructor(
    code: Number,
    fail: ((UniError) -> Unit)? = null,
    complete: ((Any) -> Unit)? = null,
    errorObject: Throwable? = null,
    errMsgDefault: String? = null,
    breakCode: Boolean? = null
) : UTSObject() {
    /**
     * Code is the only field marked JsonNotNull; every other field is nullable and null when not
     * passed.
     */
    @JsonNotNull
    open var code: Number = code;
    open var fail: ((UniError) -> Unit)? = null
    open var complete: ((Any) -> Unit)? = null
    open var errorObject: Throwable? = null
    open var errMsgDefault: String? = null
    open var breakCode: Boolean? = null

    init {
        this.code = code;
        this.fail = fail;
        this.complete = complete;
        this.errorObject = errorObject;
        this.errMsgDefault = errMsgDefault;
        this.breakCode = breakCode;
    }
}
