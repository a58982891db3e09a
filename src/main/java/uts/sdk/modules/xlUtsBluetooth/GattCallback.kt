/*
 * Adapts Android's BluetoothGattCallback to optional function callbacks given at construction, one
 * per GATT event, and skips any callback that is null. Each override reduces the platform
 * arguments to simpler values (a UTSNumber status, a connected flag, a nullable service list or
 * byte array, a success Boolean) before passing them on. Connection, MTU and discovery results go
 * through runOnMain, while read, write and change events are invoked directly on the thread that
 * delivers them.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import io.dcloud.uts.UTSNumber

class GattCallback(
    private val connectionStateChangecallback: ((status: Number, connected: Boolean, gatt: BluetoothGatt) -> Unit)?,
    private val connectionMTUChangecallback: ((status: Number, mtu: Number, gatt: BluetoothGatt) -> Unit)?,
    private val servicesDiscoveredCallback: ((gatt: BluetoothGatt, services: ArrayList<BluetoothGattService>?) -> Unit)?,
    private val characteristicValueChangedCallback: ((value: ByteArray?, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) -> Unit)?,
    private val characteristicReadCallback: ((value: ByteArray?, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) -> Unit)?,
    private val characteristicWriteCallback: ((isSuccess: Boolean, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) -> Unit)?,
) : BluetoothGattCallback() {
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        val mtuChange = UTSNumber.from(mtu);
        runOnMain {
            connectionMTUChangecallback?.invoke(status, mtuChange, gatt);
        }
    }

    /**
     * Only STATE_CONNECTED and STATE_DISCONNECTED are forwarded, so intermediate states such as
     * connecting produce no callback. The status is passed unchanged alongside the flag.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        val stateChange = UTSNumber.from(status);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // 连接成功,开启服务发现
            gatt.discoverServices();
            // discoverServices is requested before the caller is notified, so discovery is already
            // under way when the connected callback runs.
            runOnMain {
                connectionStateChangecallback?.invoke(stateChange, true, gatt);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // 连接断开
            runOnMain {
                connectionStateChangecallback?.invoke(stateChange, false, gatt);
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // services stays null on any non-success status, yet the callback still fires, which lets
        // the caller tell a failure from an empty list.
        var services : ArrayList<BluetoothGattService>? = null;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // 服务发现成功
            services = gatt.services as ArrayList<BluetoothGattService>;
        }
        runOnMain {
            servicesDiscoveredCallback?.invoke(gatt, services)
        }
    }


    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        // A failed read reports a null value rather than the characteristic's current bytes.
        val value = if(status == BluetoothGatt.GATT_SUCCESS) characteristic.value else null;
        characteristicReadCallback?.invoke(value, gatt, characteristic)
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        // Any status other than GATT_SUCCESS collapses to false, so the specific error code is not
        // passed on.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // 写入成功
            characteristicWriteCallback?.invoke(true, gatt, characteristic)
        } else {
            // 写入失败
            characteristicWriteCallback?.invoke(false, gatt, characteristic)
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        // 通知或指示数据更新
        val data = characteristic.value;
        characteristicValueChangedCallback?.invoke(data, gatt, characteristic);
    }
}
