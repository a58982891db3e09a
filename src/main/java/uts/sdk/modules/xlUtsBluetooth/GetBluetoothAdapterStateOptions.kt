/*
 * Options for an adapter-state query: success, fail and complete callbacks, each defaulting to
 * null so callers may omit any of them.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class GetBluetoothAdapterStateOptions(
    var success: ((result: GetBluetoothAdapterStateSuccessCallbackResult) -> Unit)? = null,
    var fail: ((error: UniError) -> Unit)? = null,
    var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
