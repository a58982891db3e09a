/*
 * Holds adapter-opening options: an optional mode and three optional typed callbacks, all
 * defaulting to null.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class OpenBluetoothAdapterOptions (
    open var mode: String? = null,
    open var success: ((result: ApiCommonResult) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject() {
}
