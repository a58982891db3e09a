/*
 * Holds an MTU success result: the MTU value and a status message, both non-null.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetBLEMTUSuccessCallbackResult(
    @JsonNotNull
    var mtu: Number,
    @JsonNotNull
    var errMsg: String
): UTSObject() {

}
