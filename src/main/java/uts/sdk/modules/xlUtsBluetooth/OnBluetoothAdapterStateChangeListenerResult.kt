/*
 * Holds two adapter-state flags, each defaulting to false and marked non-null for JSON.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OnBluetoothAdapterStateChangeListenerResult (
    @JsonNotNull
    open var available: Boolean = false,
    @JsonNotNull
    open var discovering: Boolean = false,
) : UTSObject() {
}
