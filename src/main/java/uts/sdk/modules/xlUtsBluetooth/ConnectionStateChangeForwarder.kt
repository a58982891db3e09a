/*
 * Wraps a UTSCallback as a Kotlin function that hands each connection-state result straight to it.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback

internal class ConnectionStateChangeForwarder constructor(private val callback: UTSCallback) : (OnBLEConnectionStateChangeListenerResult) -> Unit {
    override fun invoke(res: OnBLEConnectionStateChangeListenerResult) {
        callback.invoke(res)
    }
}
