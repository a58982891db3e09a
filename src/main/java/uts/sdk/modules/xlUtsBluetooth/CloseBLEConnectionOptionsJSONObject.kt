/*
 * JSON-backed counterpart of the close-connection options, with the callbacks held as untyped
 * UTSCallback values.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CloseBLEConnectionOptionsJSONObject : UTSJSONObject() {
    /**
     * Declared lateinit, so reading deviceId before it is assigned throws.
     */
    lateinit var deviceId: String;
    var success: UTSCallback? = null;
    var fail: UTSCallback? = null;
    var complete: UTSCallback? = null;
}
