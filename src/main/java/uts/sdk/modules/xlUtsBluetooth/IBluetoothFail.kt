/*
 * Error contract for Bluetooth failures, overriding errCode from IUniError as a mutable Number.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.IUniError

interface IBluetoothFail : IUniError {
    override var errCode: Number
}
