/*
 * Adapts Android BLE scan results to an optional callback that takes the device, the RSSI wrapped
 * as a UTS number, and the scan record. Scan failures are only logged with their status code.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console

open class BluetoothScanCallback constructor(callback: ((BluetoothDevice, Number, ScanRecord) -> Unit)?) : ScanCallback() {
    private var callback: ((BluetoothDevice, Number, ScanRecord) -> Unit)? = null;
    
    init {
        this.callback = callback;
    }
    
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        val device = result.device;
        val scanRecord = result.getScanRecord();
        val rssi = result.rssi;

        // Results without a scan record are dropped silently because the callback needs a non-null
        // record. If no callback was given, nothing happens.
        if (scanRecord != null) {
            this.callback?.let { it(device, UTSNumber.from(rssi), scanRecord); };
        }
    
    }
    
    override fun onScanFailed(status: Int) {
        console.log("启动扫描失败：" + status, " at uni_modules/xl-uts-bluetooth/utssdk/app-android/manager.uts:1639");
    }
}
