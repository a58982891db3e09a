package com.prilania.bike

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.toJSON
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uts.sdk.modules.xlUtsBluetooth.UTSBluetoothManager
import uts.sdk.modules.xlUtsBluetooth.manager
import java.time.Duration
import java.util.UUID

/**
 * The host's part, as the app does it under Robolectric: an activity handed to the runtime, and a
 * phone whose Bluetooth plays one peripheral through Robolectric's own shadows.
 */
class Host(grantPermissions: Boolean = true) {
    val activity: ActivityController<Activity> = Robolectric.buildActivity(Activity::class.java).setup()
    val context: Context = activity.get().application
    val adapter: BluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val service = BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val characteristic = BluetoothGattCharacteristic(
        UUID.fromString(CHARACTERISTIC),
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    )

    init {
        // The module keeps one manager for the app's life; each run starts with a new app.
        manager = UTSBluetoothManager()
        UTSAndroid.setUniActivity(activity.get())
        val permissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        if (grantPermissions) shadowOf(activity.get().application).grantPermissions(*permissions)
        else shadowOf(activity.get().application).denyPermissions(*permissions)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        characteristic.addDescriptor(BluetoothGattDescriptor(UUID.fromString(CLIENT_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(characteristic)
        // Two peripherals around, reported to scans for the bike's service: the bike, and one that
        // never answers a connection.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advertisement(BIKE, -60))
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advertisement(SILENT, -80))
    }

    private fun advertisement(address: String, rssi: Int): ScanResult {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("Bike")
        return ScanResult(device, ScanRecord.parseFromBytes(ADVERTISING), rssi, 0)
    }

    /** The bike advertises again; a running scan reports it. */
    fun advertise(rssi: Int) {
        for (scan in shadowOf(adapter.bluetoothLeScanner).scanCallbacks) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement(BIKE, rssi))
        }
    }

    fun gatt(address: String = BIKE): BluetoothGatt = shadowOf(adapter.getRemoteDevice(address)).bluetoothGatts.last()

    /** The peripheral answers the connection that the module asked for, and offers its service. */
    fun answerConnection(address: String = BIKE) {
        shadowOf(gatt(address)).gattCallback = Confirmations(shadowOf(gatt(address)).gattCallback)
        shadowOf(gatt(address)).addDiscoverableService(service)
        shadowOf(gatt(address)).allowCharacteristicNotification(characteristic)
        shadowOf(adapter.getRemoteDevice(address)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle()
    }

    /** The peripheral goes away, as after the disconnect that the module asked for. */
    fun answerDisconnection(address: String = BIKE) {
        shadowOf(adapter.getRemoteDevice(address)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        idle()
    }

    /** The peripheral notifies a new value of its characteristic. */
    fun notify(value: ByteArray) {
        characteristic.value = value
        shadowOf(gatt()).gattCallback.onCharacteristicChanged(gatt(), characteristic, value)
        idle()
    }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * The phone's Bluetooth stack: a write is confirmed and a connection change reported later, on
     * the main thread, as on a phone, and a closed gatt hears of no change.
     */
    private class Confirmations(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Handler(Looper.getMainLooper()).post { if (!shadowOf(gatt).isClosed) app.onConnectionStateChange(gatt, status, newState) }
        }
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            app.onCharacteristicRead(gatt, characteristic, value, status)
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
            app.onCharacteristicChanged(gatt, characteristic, value)
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Handler(Looper.getMainLooper()).post { app.onCharacteristicWrite(gatt, characteristic, status) }
        }
    }

    /** A script function of the page: it prints what comes back as JSON and keeps it. */
    class Page(private val name: String, private val print: Boolean = true) : UTSCallback() {
        val answers = ArrayList<String>()
        val last: String
            get() = answers.last()

        override fun invoke(vararg args: Any?): Any? {
            val json = args.joinToString(" ") { toJSON(it) }
            if (print) println("$name: $json")
            synchronized(answers) { answers.add(json) }
            return null
        }

        /** Waits until the page has had that many answers, as from another thread. */
        fun await(count: Int = 1): Page {
            val end = System.currentTimeMillis() + 60_000
            while (synchronized(answers) { answers.size } < count && System.currentTimeMillis() < end) Thread.sleep(20)
            return this
        }
    }

    companion object {
        const val BIKE = "AA:BB:CC:DD:EE:01"
        const val SILENT = "AA:BB:CC:DD:EE:02"
        const val SERVICE = "0000180D-0000-1000-8000-00805F9B34FB"
        const val CHARACTERISTIC = "00002A37-0000-1000-8000-00805F9B34FB"
        const val CLIENT_CONFIG = "00002902-0000-1000-8000-00805F9B34FB"

        /** Flags; name "Bike"; 16-bit service 180D; data 01 02 of company 0x1234; service data 2A 07 of 180D. */
        val ADVERTISING = byteArrayOf(2, 1, 6, 5, 9, 'B'.code.toByte(), 'i'.code.toByte(), 'k'.code.toByte(), 'e'.code.toByte(),
            3, 3, 0x0D, 0x18, 5, 0xFF.toByte(), 0x34, 0x12, 1, 2, 5, 0x16, 0x0D, 0x18, 0x2A, 0x07)
    }
}
