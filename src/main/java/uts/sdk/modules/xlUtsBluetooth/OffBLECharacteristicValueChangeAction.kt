/*
 * Stateless singleton function that, when invoked, removes the characteristic value-change
 * listener through manager.
 */
package uts.sdk.modules.xlUtsBluetooth

internal object OffBLECharacteristicValueChangeAction : () -> Unit {
    override fun invoke() {
        manager.offBLECharacteristicValueChange()
    }
}
