/*
 * Collects optional scan-record parts: advertising data numbers, service UUIDs, a local name and
 * service data arrays keyed by string, all nullable.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class SimpleScanRecord (
    open var advertisData: UTSArray<Number>? = null,
    open var advertisServiceUUIDs: UTSArray<String>? = null,
    open var localName: String? = null,
    open var serviceData: Map<String, UTSArray<Number>>? = null,
) : UTSObject() {
}
