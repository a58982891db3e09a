/*
 * Adapter-state result with discovering and available flags, both defaulting to false, plus a
 * required non-null errMsg.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBluetoothAdapterStateSuccessCallbackResult(
    @JsonNotNull
    var discovering: Boolean = false,
    @JsonNotNull
    var available: Boolean = false,
    @JsonNotNull
    var errMsg: String
): UTSObject() {

}
