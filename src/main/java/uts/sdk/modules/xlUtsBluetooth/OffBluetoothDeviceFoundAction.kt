/*
 * Stateless singleton function that, when invoked, removes the device-found listener through
 * manager.
 */
package uts.sdk.modules.xlUtsBluetooth

internal object OffBluetoothDeviceFoundAction : () -> Unit {
    override fun invoke() {
        manager.offBluetoothDeviceFound()
    }
}
