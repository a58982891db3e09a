/*
 * JSON-backed version of the connection options, with the same fields and the callbacks typed as
 * UTSCallback.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CreateBLEConnectionOptionsJSONObject : UTSJSONObject() {
    /**
     * Declared lateinit, so deviceId must be assigned before use or reading it throws.
     */
    lateinit var deviceId: String;
    open var timeout: Number? = null;
    var success: UTSCallback? = null;
    var fail: UTSCallback? = null;
    var complete: UTSCallback? = null;
}
