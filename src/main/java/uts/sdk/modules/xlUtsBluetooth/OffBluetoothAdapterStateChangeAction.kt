/*
 * Stateless singleton function that, when invoked, removes the adapter-state-change listener
 * through manager.
 */
package uts.sdk.modules.xlUtsBluetooth

internal object OffBluetoothAdapterStateChangeAction : () -> Unit {
    override fun invoke() {
        manager.offBluetoothAdapterStateChange()
    }
}
