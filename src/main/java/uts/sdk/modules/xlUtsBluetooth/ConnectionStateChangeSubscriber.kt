/*
 * Each invocation returns a new ConnectionStateChangeForwarder over the same stored UTSCallback,
 * so every listener it returns reports there.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback

internal class ConnectionStateChangeSubscriber constructor(private val callback: UTSCallback) : () -> (res: OnBLEConnectionStateChangeListenerResult) -> Unit {
    override fun invoke(): (res: OnBLEConnectionStateChangeListenerResult) -> Unit {
        return ConnectionStateChangeForwarder(callback)
    }
}
