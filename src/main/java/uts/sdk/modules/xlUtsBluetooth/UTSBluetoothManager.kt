/*
 * Implements the Android side of a BLE central API on top of the platform Bluetooth classes. It
 * covers opening, closing and querying the adapter, scanning, GATT connection, service and
 * characteristic discovery, reads, notifications, single and chunked writes, and MTU. Each public
 * method takes an options object with success, fail and complete callbacks. State is validated
 * through check helpers that report a failure and then throw IgnorableError, and each method's
 * catch block drops that error through callOnAPIFailed10008. Platform events come back through a
 * broadcast receiver, scan callbacks and a GattCallback built from the handler lambdas. These
 * handlers fill maps keyed by uppercased device address, or by option keys built from device,
 * service and characteristic ids.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid

import androidx.annotation.RequiresApi

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.minus
import io.dcloud.uts.plus

import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import java.util.regex.Pattern

/**
 * One instance holds all central-role state. Lint's MissingPermission warning is suppressed for
 * the whole class. Runtime permissions are requested only in checkPermission, on the
 * openBluetoothAdapter path, and no other platform call here checks them.
 */
@SuppressLint("MissingPermission")
open class UTSBluetoothManager : BaseUTSBluetoothManager() {
    /**
     * The permission names and log tag are plain mutable strings. checkPermission pushes these
     * values into its request list, so changing one changes what is requested.
     */
    companion object {
        var PERMISSION_ACCESS_FINE_LOCATION: String = "android.permission.ACCESS_FINE_LOCATION"
        var PERMISSION_ACCESS_COARSE_LOCATION: String = "android.permission.ACCESS_COARSE_LOCATION"
        var PERMISSION_BLUETOOTH_ADVERTISE: String = "android.permission.BLUETOOTH_ADVERTISE"
        var PERMISSION_BLUETOOTH_CONNECT: String = "android.permission.BLUETOOTH_CONNECT"
        var PERMISSION_BLUETOOTH_SCAN: String = "android.permission.BLUETOOTH_SCAN"
        var TAG: String = "UTSBluetoothManager"
    }

    /**
     * Resolved from the UTS runtime on every access. The !! throws NullPointerException when no
     * application context exists, and the callers' catch blocks turn that into a fail callback.
     */
    protected open val context: Context
        get() = UTSAndroid.getAppContext()!!

    /**
     * Used only by checkBluetoothAdapter to test for the FEATURE_BLUETOOTH_LE system feature. It
     * is open so it can be overridden together with context.
     */
    protected open val packageManager: PackageManager
        get() = context.getPackageManager()

    /*
     * COMMON
     */

    private var mAdapterSateReceiver: BluetoothStateBroadcastReceiver? = null
    /**
     * Set lazily by _openBluetoothAdapterWithoutPermissionCheck and never reset to null in this
     * class, so an open after closeBluetoothAdapter reuses the same adapter object.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Platform device objects from the scan callbacks, keyed by the uppercased address. A key here
     * marks an address whose first advertisement has already become a BlueToothDevice, so later
     * advertisements only refresh RSSI. createBLEConnection takes the device to connect from this
     * map.
     */
    private val mDiscoveredBluetoothDevices: Map<String/*deviceId*/, BluetoothDevice> = Map()
    /**
     * Gets an entry only in the connected branch of onStatusChangeCallbackByConnection.
     * createBLEConnection does not store the GATT it opens, so every connected check fails until
     * that callback has run.
     */
    private val mConnectedBluetoothGatts: Map<String/*deviceId*/, BluetoothGatt> = Map()
    /**
     * The last MTU the stack reported successfully for each device. getBLEMTU falls back to 23
     * when no entry exists, and releaseConnectionByDeviceId removes the entry.
     */
    private val mConnectionMTU: Map<String/*deviceId*/, Number/*int*/> = Map()
    /**
     * Holds at most one pending setBLEMTU request per device. A second call overwrites the first,
     * and the first request's callbacks are then never invoked.
     */
    private val mSetBLEMTUOptions: Map<String/*deviceId*/, SetBLEMTUOptions> = Map()
    /**
     * Platform service objects keyed by getServiceOptionKeyFromString(deviceId, serviceId). The
     * map is filled on service discovery and read by checkBLEService.
     */
    private val mDiscoveredBluetoothGattServices: Map<String/*serviceOptionKey*/, BluetoothGattService> = Map()
    /**
     * Platform characteristic objects keyed by getCharacteristicOptionKeyFromString with
     * uppercased UUID strings. setupCharacteristics fills it, and the read, notify and write paths
     * look characteristics up here.
     */
    private var mDiscoveredBluetoothGattCharacteristics: Map<String/*characteristicOptionKey*/, BluetoothGattCharacteristic> = Map()

    /**
     * Read once per instance, so every version helper below compares against the same SDK level.
     */
    private val currentApiLevel = Build.VERSION.SDK_INT

    /**
     * Matches six two-digit hex groups joined entirely by colons or entirely by dashes, in any
     * letter case. "aa:BB:cc:DD:ee:FF" and "AA-BB-CC-DD-EE-FF" match, while "AABBCCDDEEFF" and
     * mixed separators do not.
     */
    private val MAC_ADDRESS_PATTERN = Pattern.compile("^(?:[0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}\$|^(?:[0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}\$")
    /**
     * The Client Characteristic Configuration descriptor. notifyBLECharacteristicValueChange
     * writes it so the remote device starts or stops sending notifications or indications.
     */
    private val UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR =
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Called by the BluetoothStateBroadcastReceiver registered when the adapter is opened, with
     * the new adapter state. Only OFF and ON are forwarded to the JS listener. While the adapter
     * is turning off, scanning and classic discovery are stopped, and each connected GATT of a
     * discovered device is closed and released before OFF arrives.
     */
    private val onBluetoothAdapterStateChangeCallback: (Number) -> Unit = { state ->
        if (state == BluetoothAdapter.STATE_OFF) {
            // The listener gets whatever callWhenAdapterStateUpdate reads at this moment; once the
            // turning-off branch has stopped scanning, the scanning flag reported here is false.
            callWhenAdapterStateUpdate()
        } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            try {
                stopLeScanningWithoutCallback()
                this.mBluetoothAdapter!!.cancelDiscovery()
                // Walks the discovered-device map and looks each id up among connected GATTs. A
                // connected GATT whose device id is missing from the discovered map is therefore
                // not closed here.
                this.mDiscoveredBluetoothDevices.forEach { device: BluetoothDevice ->
                    val deviceId = device.getAddress().uppercase()
                    if (this.mConnectedBluetoothGatts.has(deviceId)) {
                        // The GATT is closed without a disconnect call.
                        // releaseConnectionByDeviceId then fails any pending setBLEMTU and drops
                        // the GATT, MTU, service and characteristic entries for the device.
                        this.mConnectedBluetoothGatts.get(deviceId)!!.close()
                        releaseConnectionByDeviceId(deviceId)
                    }
                }
            } catch (e: Throwable) {
                // Failures are only logged, because a broadcast has no options callbacks to report
                // to.
                console.error("在蓝牙适配器的状态监听函数中释放链接相关的资源时出错", e, " at uni_modules/xl-uts-bluetooth/utssdk/app-android/manager.uts:488")
            }
        } else if (state == BluetoothAdapter.STATE_ON) {
            callWhenAdapterStateUpdate()
        } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
            // nothing to do while turning on
        }
    }

    /**
     * Rebuilds, from the platform objects, the same key that writeBLECharacteristicValue computes
     * from the caller's ids. The write callbacks use this key to find pending write options.
     */
    private fun getCharacteristicOptionKeyFromObject(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): String {
        val options = getCharacteristicOptionsFromGatt(gatt, characteristic)
        return getCharacteristicOptionKeyFromString(options.deviceId, options.service, options.characteristic)
    }

    /**
     * The address and both UUIDs are uppercased, as during discovery. Events therefore carry ids
     * in the same form that getBLEDeviceServices and getBLEDeviceCharacteristics return.
     */
    private fun getCharacteristicOptionsFromGatt(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): CharacteristicOptions {
        return CharacteristicOptions(
            gatt.getDevice().getAddress().uppercase(),
            characteristic.getService().uuid.toString().uppercase(),
            characteristic.uuid.toString().uppercase()
        )
    }


    /**
     * True when the runtime has no current activity or that activity is destroyed. The value is
     * recomputed on every read.
     */
    private val isUTSDestoryed: Boolean
        get() {
            val activity = UTSAndroid.getUniActivity()
            if (activity == null) {
                return true
            }
            if (activity.isDestroyed) {
                return true
            }
            return false
        }
    /**
     * Called first in each GATT handler except the MTU one. The UTSError it throws stops the
     * handler before any JS callback runs.
     */
    private fun preventJSWhenUTSDestoryed() {
        if(isUTSDestoryed){
            throw UTSError("[${TAG}] UTS运行时已销毁，后续JS桥通信不安全将自动禁止")
        }
    }
    /*
     *
     * 兼容性判断
     *
     */
    private fun isLollipop(): Boolean {
        // True on API 21 and above, where BluetoothLeScanner and requestMtu are available. It
        // selects the scan path and gates setBLEMTU.
        return currentApiLevel >= Build.VERSION_CODES.LOLLIPOP
    }

    private fun isMarshmallow(): Boolean {
        // True on API 23 and above. It enables connectGatt with TRANSPORT_LE and is the lower
        // bound for requesting location permissions.
        return currentApiLevel >= Build.VERSION_CODES.M

    }

    private fun isSnowCone(): Boolean {
        // True on API 31 and above. It selects getting the adapter from BluetoothManager and
        // requesting the BLUETOOTH_SCAN, CONNECT and ADVERTISE permissions.
        return currentApiLevel >= Build.VERSION_CODES.S
    }

    private fun isRedVelvetCake(): Boolean {
        return currentApiLevel >= Build.VERSION_CODES.R
    }

    /**
     * Shared failure path. It builds a BluetoothFail from the code, invokes fail and then
     * complete, and by default throws IgnorableError so the caller's remaining steps are skipped.
     * That error lands in the caller's catch block, which passes it to callOnAPIFailed10008. The
     * first check here returns at once for it, so each failure is reported once.
     */
    private fun callOnAPIFailed(options: CallOnAPIFailedOptions) {
        if (options.errorObject is IgnorableError) {
            return
        }
        var fail = BluetoothFail(options.code)
        var errMsg = options.errMsgDefault

        if (options.errorObject != null) {
            val msg = options.errorObject!!.message ?: ""
            // A plain Throwable whose message equals IgnorableError.MSG is likewise treated as
            // already reported.
            if (msg == IgnorableError.MSG) {
                return
            }
            // The default message and the error message are joined with a space. For example,
            // "setBLEMTU:fail" and "android requestMtu() return false" become "setBLEMTU:fail
            // android requestMtu() return false".
            if (msg.length > 0) {
                errMsg = errMsg + " " + msg
            }
            // With an error object the fallback text replaces a null default. Without an error
            // object and without a default, the fail keeps whatever BluetoothFail(code) set.
            fail.errMsg = errMsg ?: "未知异常"
        } else if (errMsg != null) {
            fail.errMsg = errMsg
        }

        options.fail?.invoke(fail)
        options.complete?.invoke(fail)

        // A null breakCode counts as true. Paths that must not abort pass false, as
        // callOnAPIFailed10008 and the property checks do.
        if (options.breakCode == null || options.breakCode == true) {
            throw IgnorableError()
        }
    }

    /**
     * Three gates are tested in order: the device lacks the BLE feature, the adapter was never
     * obtained, or the adapter is off. Only the first failing gate is reported, and its
     * IgnorableError ends the calling API.
     */
    private fun checkBluetoothAdapter(
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?,

        ) {
        if(!this.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            callOnAPIFailed(CallOnAPIFailedOptions(10009, fail, complete))
        } else if (this.mBluetoothAdapter == null) {
            callOnAPIFailed(CallOnAPIFailedOptions(10000, fail, complete))
        } else if (!this.mBluetoothAdapter!!.isEnabled) {
            callOnAPIFailed(CallOnAPIFailedOptions(10001, fail, complete))
        }

    }

    /**
     * Checks only the text format, not whether the device exists.
     */
    private fun checkMacAddress(
        macAddress: String,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?
    ) {
        if (!MAC_ADDRESS_PATTERN.matcher(macAddress).matches()) {
            callOnAPIFailed(CallOnAPIFailedOptions(10013, fail, complete))
        }
    }

    /**
     * Checks the format first, then presence in the inherited mDiscoveredDeviceInfos map. The
     * lookup is exact and the scan callbacks store uppercased colon addresses, so a lowercase or
     * dash-separated id passes the pattern but fails here.
     */
    private fun checkDiscoveredDevices(
        deviceId: String,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?
    ) {
        checkMacAddress(deviceId,fail,complete)

        if (!this.mDiscoveredDeviceInfos.has(deviceId)) {
            callOnAPIFailed(CallOnAPIFailedOptions(10002, fail, complete))
        }
    }

    /**
     * Depends on mConnectedBluetoothGatts, which only the connected status callback fills. A
     * connection still being set up therefore fails this check.
     */
    private fun checkConnctedDevices(
        deviceId: String,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?
    ) {
        if (!this.mConnectedBluetoothGatts.has(deviceId)) {
            callOnAPIFailed(CallOnAPIFailedOptions(10006, fail, complete))
        }
    }

    /**
     * Passes as soon as service discovery has stored a list for the device, even an empty one.
     */
    private fun checkDiscoveredServices(
        deviceId: String,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?
    ) {
        if (!this.mBLEDiscoveredServices.has(deviceId)) {
            callOnAPIFailed(CallOnAPIFailedOptions(10004, fail, complete))
        }
    }

    /**
     * Uses the same key as onServicesDiscoveredCallbackByConnection, and reports the same code as
     * checkDiscoveredServices.
     */
    private fun checkBLEService(
        deviceId: String,
        serviceId: String,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?
    ) {
        val serviceOptionKey = getServiceOptionKeyFromString(deviceId, serviceId)
        if (!this.mDiscoveredBluetoothGattServices.has(serviceOptionKey)) {
            callOnAPIFailed(CallOnAPIFailedOptions(10004, fail, complete))
        }
    }

    /**
     * Passes only for characteristics that setupCharacteristics registered.
     */
    private fun checkServiceCharacteristic(
        deviceId: String,
        serviceId: String,
        characteristicId: String,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?
    ) {
        val characteristicOptionKey = getCharacteristicOptionKeyFromString(deviceId, serviceId, characteristicId)
        if (!this.mDiscoveredBluetoothGattCharacteristics.has(characteristicOptionKey)) {
            callOnAPIFailed(CallOnAPIFailedOptions(10005, fail, complete))
        }
    }


    /**
     * Reporting wrapper for catch blocks, using code 10008. It passes breakCode false, so it does
     * not throw IgnorableError from inside a handler. An IgnorableError passed in is dropped
     * because it was already reported.
     */
    fun callOnAPIFailed10008(
        errMsgDefault: String?,
        errorObject: Throwable?,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?,
    ) {
        callOnAPIFailed(CallOnAPIFailedOptions(10008, fail, complete, errorObject,errMsgDefault, breakCode = false))
    }
    /**
     * Builds the runtime permission list for the SDK level and asks the UTS runtime to request it
     * on the current activity. callback runs only when every permission is granted. The list is
     * empty below API 23, holds the two location permissions on 23 to 30, and holds the three
     * Bluetooth permissions on 31 and above.
     */
    private fun checkPermission(
        apiName: String,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?,
        callback: (() -> Unit)
    ) {
        try {
            val permissions4Android = UTSArray<String>()
            // The two ranges do not overlap: location permissions are requested only through API
            // 30, and the Bluetooth runtime permissions from API 31.
            if (isMarshmallow() && currentApiLevel <= Build.VERSION_CODES.R) {
                permissions4Android.push(PERMISSION_ACCESS_FINE_LOCATION)
                permissions4Android.push(PERMISSION_ACCESS_COARSE_LOCATION)
            }
            if (isSnowCone()) {
                permissions4Android.push(PERMISSION_BLUETOOTH_ADVERTISE)
                permissions4Android.push(PERMISSION_BLUETOOTH_CONNECT)
                permissions4Android.push(PERMISSION_BLUETOOTH_SCAN)
            }

            /** ↓↓↓↓↓↓↓↓ 创建权限申请回调 */
            UTSAndroid.requestSystemPermission(
                UTSAndroid.getUniActivity()!!,permissions4Android,
                { allRight: Boolean, _: UTSArray<String> ->
                    if (allRight) {
                        callback()
                    } else {
                        callOnAPIFailed10008(apiName + ":fail on unauthorized",null,fail,complete)
                    }
                },
                { doNotAskAgain: Boolean, _: UTSArray<String> ->
                    if (doNotAskAgain) {
                        callOnAPIFailed10008(apiName + ":fail on unauthorized",null,fail,complete)
                    }
                }
            )
        }catch (e:Throwable){
            callOnAPIFailed10008(apiName + ":fail on check authorize",e,fail,complete)
        }
    }

    /**
     * 打开蓝牙适配器
     *
     * 包含：
     * 1. 初始化适配器
     * 2. 初始化蓝牙状态监听器
     */
    private fun _openBluetoothAdapterWithoutPermissionCheck(options: OpenBluetoothAdapterOptions) {
        try {
            val context = this.context
            // The adapter is fetched once; later opens reuse it.
            if (this.mBluetoothAdapter == null) {
                // On API 31 and above the adapter comes from the BluetoothManager system service;
                // below that it comes from the static getDefaultAdapter.
                if (isSnowCone()) {
                    this.mBluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                } else {
                    this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                }
            }
            // Runs after the adapter is fetched, so a missing or disabled adapter is reported as
            // such. Its IgnorableError skips receiver registration and the success callbacks.
            checkBluetoothAdapter(options.fail, options.complete)
            // The receiver is registered once. closeBluetoothAdapter unregisters it and clears the
            // field, so a later open registers a new receiver.
            if (this.mAdapterSateReceiver == null) {
                this.mAdapterSateReceiver = BluetoothStateBroadcastReceiver(onBluetoothAdapterStateChangeCallback)
                val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                context.registerReceiver(this.mAdapterSateReceiver!!, filter)
            }

            var result = ApiCommonResult(0, "openBluetoothAdapter:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } catch (e: Throwable) {
            callOnAPIFailed10008("openBluetoothAdapter:fail", e, options.fail, options.complete)
        }
    }

    /**
     * Reads isEnabled and the scanning flag and pushes both to the inherited listener
     * mOnBluetoothAdapterStateChangeCallback. Nothing is sent when no listener is set. An
     * exception while reading isEnabled is logged and counts as disabled.
     */
    private fun callWhenAdapterStateUpdate() {
        var enabled = false
        if (this.mBluetoothAdapter != null) {
            try {
                enabled = this.mBluetoothAdapter!!.isEnabled
            } catch (e: Throwable) {
                console.error("在检查蓝牙适配器是否开启时出错", e, " at uni_modules/xl-uts-bluetooth/utssdk/app-android/manager.uts:451")
                enabled = false
            }
        }
        if (this.mOnBluetoothAdapterStateChangeCallback != null) {
            this.mOnBluetoothAdapterStateChangeCallback!!.invoke(OnBluetoothAdapterStateChangeListenerResult(enabled, this.scanning))
        }
    }

    /**
     * Returns early when checkOpenBluetoothAdapterIsPeripheralMode returns true. Otherwise the
     * adapter is opened only from the permission callback, so success can arrive after the user
     * answers the permission prompt.
     */
    open fun openBluetoothAdapter(options: OpenBluetoothAdapterOptions) {
        if(checkOpenBluetoothAdapterIsPeripheralMode(options)){
            return
        }
        checkPermission("openBluetoothAdapter",options.fail,options.complete) {
            _openBluetoothAdapterWithoutPermissionCheck(options)
        }
    }

    /**
     * Tears down in order: adapter broadcasts, scanning and classic discovery, user callbacks,
     * each connected GATT, adapter resources, then the local discovery maps. checkBluetoothAdapter
     * runs first, so closing a disabled adapter reports a failure and tears nothing down.
     */
    open fun closeBluetoothAdapter(options: CloseBluetoothAdapterOptions) {
        try {
            checkBluetoothAdapter(options.fail, options.complete)

            if (this.mAdapterSateReceiver != null) {
                this.context.unregisterReceiver(this.mAdapterSateReceiver!!)
                this.mAdapterSateReceiver = null
            }
            stopLeScanningWithoutCallback()
            this.mBluetoothAdapter!!.cancelDiscovery()

            resetUserCallbacks()
            // Each connected GATT is disconnected, closed and released one at a time. The release
            // fails any pending setBLEMTU for that device as disconnected.
            mConnectedBluetoothGatts.forEach { gatt: BluetoothGatt ->
                gatt.disconnect()
                gatt.close()
                releaseConnectionByDeviceId(gatt.device.address.uppercase())
            }
            releaseAdapterResource()

            // The MTU maps are cleared per device by releaseConnectionByDeviceId above, not here.
            this.mDiscoveredBluetoothDevices.clear()
            this.mDiscoveredBluetoothGattServices.clear()
            this.mDiscoveredBluetoothGattCharacteristics.clear()

            var result = ApiCommonResult(0, "closeBluetoothAdapter:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } catch (e: Throwable) {
            callOnAPIFailed10008("closeBluetoothAdapter:fail", e, options.fail, options.complete)
        }
    }

    /**
     * A null adapter reports code 10000 without throwing. An adapter that is off still succeeds,
     * with the enabled flag false and the current scanning flag.
     */
    open fun getBluetoothAdapterState(options: GetBluetoothAdapterStateOptions) {
        try {
            if (this.mBluetoothAdapter == null) {
                callOnAPIFailed(CallOnAPIFailedOptions(10000, options.fail, options.complete, breakCode = false))
            } else {
                var result = GetBluetoothAdapterStateSuccessCallbackResult(
                    this.scanning,
                    this.mBluetoothAdapter!!.isEnabled,
                    "getBluetoothAdapterState:ok"
                )
                options.success?.invoke(result)
                options.complete?.invoke(result)
            }
        } catch (e: Throwable) {
            callOnAPIFailed10008("getBluetoothAdapterState:fail", e, options.fail, options.complete)
        }

    }

    /**
     * Synchronous variant that throws BluetoothFail(10000) when the adapter was never obtained,
     * instead of calling a fail callback.
     */
    @Throws(BluetoothFail::class)
    open fun isEnabled(): Boolean {
        if(this.mBluetoothAdapter == null){
            throw BluetoothFail(10000)
        }
        return this.mBluetoothAdapter!!.isEnabled
    }

    /*
     * BLE discover
     */
    private var scanning: Boolean = false

    /**
     * The scanner and its callback for API 21 and above, both set in scanOnLollipop.
     * stopLeScanningWithoutCallback must pass this same callback instance to stop the scan.
     */
    @RequiresApi(21)
    private var mBluetoothLeScanner: BluetoothLeScanner? = null

    @RequiresApi(21)
    private var mScanCallback: BluetoothScanCallback? = null

    /**
     * The legacy LeScanCallback, used below API 21 with startLeScan and stopLeScan.
     */
    @RequiresApi(17)
    private var mLeScanCallback: BluetoothLeScanCallback? = null

    /**
     * Stores the JS-facing info and the platform device under the same id, then notifies
     * immediately. The platform-device entry is what later marks the id as already seen.
     */
    private fun onNewDeviceFound(options: StartBluetoothDevicesDiscoveryOptions, device: BluetoothDevice, deviceInfo: BlueToothDevice) {
        this.mDiscoveredDeviceInfos.set(deviceInfo.deviceId, deviceInfo)
        this.mDiscoveredBluetoothDevices.set(deviceInfo.deviceId, device)
        notifyDeviceFoundOrUpdated(options, deviceInfo.deviceId)
    }

    /**
     * Refreshes only RSSI; the name, advertising data and service fields keep their values from
     * the first sighting. A repeat notification is sent only when allowDuplicatesKey is true.
     */
    private fun onOldDeviceUpdate(options: StartBluetoothDevicesDiscoveryOptions, deviceId: String, rssi: Number) {
        var deviceInfo = this.mDiscoveredDeviceInfos.get(deviceId) as BlueToothDevice
        deviceInfo.RSSI = rssi
        this.mDiscoveredDeviceInfos.set(deviceId, deviceInfo)
        if (options.allowDuplicatesKey != null && options.allowDuplicatesKey == true) {
            notifyDeviceFoundOrUpdated(options, deviceId)
        }
    }

    /**
     * Concatenates the manufacturer-specific payloads of every manufacturer id in SparseArray
     * order, leaving out the ids themselves. Bytes become signed numbers, so 0xFF becomes -1. For
     * example, payloads [1,2] and [3] give [1,2,3].
     */
    @RequiresApi(21)
    private fun mergeAdvertisDatas(scanRecord: ScanRecord): UTSArray<Number> {
        var manufacturerSpecificData = scanRecord.getManufacturerSpecificData()
        var retValue = UTSArray<Number>()
        if (manufacturerSpecificData != null) {
            var i = 0
            var length = manufacturerSpecificData.size()
            while (i < length) {
                var s: ByteArray = manufacturerSpecificData.valueAt(i) as ByteArray
                retValue.push(*s.asList().toTypedArray())
                i++
            }
        }
        return retValue
    }

    /**
     * Returns each advertised service UUID in UUID.toString form, which is lowercase. Connection
     * ids are uppercased instead.
     */
    @RequiresApi(21)
    private fun convertServiceUUIDsFromScanRecord(scanRecord: ScanRecord): UTSArray<String> {
        var retValue = UTSArray<String>()
        var serviceUuids = scanRecord.getServiceUuids()
        if (serviceUuids != null) {
            for (serviceUuid in UTSArray.fromNative<ParcelUuid>(serviceUuids)) {
                retValue.push(serviceUuid.toString())
            }
        }
        return retValue
    }

    /**
     * Maps each service-data UUID string to its bytes as signed numbers. A null map gives an empty
     * map.
     */
    private fun convertServiceDataFromScanRecord(serviceDataMap: HashMap<ParcelUuid, ByteArray>?): Map<String, UTSArray<Number>> {
        var deviceServiceData: Map<String/** uuid */, UTSArray<Number>> = Map()
        if (serviceDataMap == null) {
            return deviceServiceData
        }
        serviceDataMap.forEach { uuid: ParcelUuid, data: ByteArray ->
            val bytes = UTSArray<Number>()
            bytes.push(*data.asList().toTypedArray())
            deviceServiceData.set(uuid.toString(), bytes)
        }
        return deviceServiceData
    }

    /**
     * Builds the scan callback that turns each result into a first-seen record or an RSSI update.
     * It maps powerLevel to a scan mode and adds one service UUID filter per requested service.
     * The platform reports a result that matches any one filter, and an empty filter list reports
     * every device.
     */
    @RequiresApi(21)
    private fun scanOnLollipop(options: StartBluetoothDevicesDiscoveryOptions) {
        // The scanner is fetched again on every start.
        this.mBluetoothLeScanner = this.mBluetoothAdapter!!.getBluetoothLeScanner()
        this.mScanCallback = BluetoothScanCallback(fun(device: BluetoothDevice, rssi: Number, scanRecord: ScanRecord) {
            val deviceId = device.getAddress().uppercase()
            if (!mDiscoveredBluetoothDevices.has(deviceId)) {
                val name = device.getName()

                val advertisData = mergeAdvertisDatas(scanRecord)
                val advertisServiceUUIDs = convertServiceUUIDsFromScanRecord(scanRecord)
                // localName comes from the advertisement itself and is separate from
                // device.getName(), whose null value becomes an empty string.
                val localName = scanRecord.getDeviceName() ?: ""
                val serviceData = convertServiceDataFromScanRecord(HashMap(scanRecord.getServiceData()))

                /* connectable is from api 16 */
                val connectable: Boolean? = if (currentApiLevel < Build.VERSION_CODES.JELLY_BEAN) null else (scanRecord.getAdvertiseFlags() and 1) == 0

                val deviceInfo = BlueToothDevice(deviceId, name ?: "", localName, rssi, advertisData, advertisServiceUUIDs, serviceData, connectable)
                onNewDeviceFound(options, device, deviceInfo)
            } else {
                onOldDeviceUpdate(options, deviceId, rssi)
            }
        })


        // "high" selects low latency and "low" selects low power. Any other value, including null,
        // keeps balanced.
        var powerLevelFlag = ScanSettings.SCAN_MODE_BALANCED
        if (options.powerLevel == "high") {
            powerLevelFlag = ScanSettings.SCAN_MODE_LOW_LATENCY
        } else if (options.powerLevel == "low") {
            powerLevelFlag = ScanSettings.SCAN_MODE_LOW_POWER
        }
        var settings = ScanSettings.Builder().setScanMode(powerLevelFlag).build()

        var filters: ArrayList<ScanFilter> = arrayListOf()
        var services = options.services ?: UTSArray<String>()
        if (services.length > 0) {
            for (serviceUUID in services) {
                // ParcelUuid.fromString throws on a malformed UUID. The exception ends the start,
                // and startBluetoothDevicesDiscovery reports it with scanning left false.
                var filter = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(serviceUUID)).build()
                filters.add(filter)
            }
        }

        this.mBluetoothLeScanner!!.startScan(filters, settings, this.mScanCallback!!)
    }

    /**
     * Pre-21 path: the raw advertisement bytes are parsed by parseScanRecordFromBytes, and missing
     * parsed fields become empty values. connectable is always null on this path.
     */
    @RequiresApi(17)
    private fun scanUnderLollipop(options: StartBluetoothDevicesDiscoveryOptions) {
        this.mLeScanCallback = BluetoothLeScanCallback(fun(device: BluetoothDevice, rssi: Number, scanRecord: ByteArray) {
            val deviceId = device.getAddress().uppercase()
            if (!mDiscoveredBluetoothDevices.has(deviceId)) {
                val name = device.getName()

                val bleInfos = parseScanRecordFromBytes(UTSArray.fromNative(scanRecord))
                val deviceInfo = BlueToothDevice(
                    deviceId,
                    name ?: "",
                    bleInfos.localName ?: "",
                    rssi,
                    bleInfos.advertisData ?: UTSArray<Number>(),
                    bleInfos.advertisServiceUUIDs ?: UTSArray<String>(),
                    bleInfos.serviceData ?: Map<String, UTSArray<Number>>(),
                    null
                )
                onNewDeviceFound(options, device, deviceInfo)
            } else {
                onOldDeviceUpdate(options, deviceId, rssi)
            }
        })
        this.mBluetoothAdapter!!.startLeScan(this.mLeScanCallback as BluetoothAdapter.LeScanCallback)
    }

    /**
     * A call made while a scan is running reports success without restarting. Its filters, power
     * level, interval and allowDuplicatesKey are ignored until the scan is stopped.
     */
    open fun startBluetoothDevicesDiscovery(options: StartBluetoothDevicesDiscoveryOptions) {
        val result = ApiCommonResult(0, "startBluetoothDevicesDiscovery:ok")

        if (this.scanning == true) {
            options.success?.invoke(result)
            options.complete?.invoke(result)
            return
        }

        try {
            checkBluetoothAdapter(options.fail, options.complete)
            if (isLollipop()) {
                scanOnLollipop(options)
            } else {
                scanUnderLollipop(options)
            }
            // Set only after the scan started without throwing, so a failed start leaves scanning
            // false and a later stop skips stopScan.
            this.scanning = true
            // Periodic found-or-updated reporting is scheduled on the main dispatcher only for a
            // positive interval. stopLeScanningWithoutCallback stops it.
            if (options.interval != null && options.interval!! > 0) {
                val dispatcher = UTSAndroid.getDispatcher("main")
                dispatcher.async({ _ ->
                    startPeriodicNotifyFoundOrUpdate(options.interval!!)
                }, null)
            }

            options.success?.invoke(result)
            options.complete?.invoke(result)

            // Runs after the success callbacks, so the state listener sees scanning as true.
            callWhenAdapterStateUpdate()
        } catch (e: Throwable) {
            this.scanning = false
            callOnAPIFailed10008("startBluetoothDevicesDiscovery:fail", e, options.fail, options.complete)
        }
    }

    /**
     * Stops through the same API path that started the scan, using the stored callback, and clears
     * that callback. The periodic notifier is stopped even when no scan was running. It invokes no
     * user callbacks, so teardown paths can use it.
     */
    private fun stopLeScanningWithoutCallback() {
        if (this.scanning) {
            if(isLollipop()){
                this.mBluetoothLeScanner!!.stopScan(this.mScanCallback!!)
                this.mScanCallback = null
            }else{
                this.mBluetoothAdapter!!.stopLeScan(this.mLeScanCallback!!)
                this.mLeScanCallback = null
            }
            scanning = false
        }
        stopPeriodicNotifyFoundOrUpdate()
    }


    /**
     * Returns the infos from mDiscoveredDeviceInfos, which the scan callbacks here only add to or
     * update. Each entry is handed to a DeviceCollector that holds the devices array.
     */
    open fun getBluetoothDevices(options: GetBluetoothDevicesOptions) {
        try {
            checkBluetoothAdapter(options.fail, options.complete)

            val devices = UTSArray<BlueToothDevice>()
            this.mDiscoveredDeviceInfos.forEach(DeviceCollector(devices))

            var result = GetBluetoothDevicesSuccessCallbackResult(devices, "getBluetoothDevices:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)


        } catch (e: Throwable) {
            callOnAPIFailed10008("getBluetoothDevices:fail", e, options.fail, options.complete)
        }

    }

    /**
     * Stops scanning, reports success, then pushes the new state to the listener. Stopping while
     * not scanning still succeeds.
     */
    open fun stopBluetoothDevicesDiscovery(options: StopBluetoothDevicesDiscoveryOptions) {
        try {
            checkBluetoothAdapter(options.fail, options.complete)
            stopLeScanningWithoutCallback()
            var result = ApiCommonResult(0, "stopBluetoothDevicesDiscovery:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)

            callWhenAdapterStateUpdate()
        } catch (e: Throwable) {
            callOnAPIFailed10008("stopBluetoothDevicesDiscovery:fail", e, options.fail, options.complete)
        }

    }

    /*
     * BLE Connection
     */

    private fun onCharacteristicWriteCallbackNotBatch(optionsKey: String, success: Boolean) {
        // Looks up pending single-write options under the characteristic key. A write callback
        // with no such options reports nothing here.
        val options = getWriteBLECharacteristicValueOptions(optionsKey)
        if(options!=null){
            if(success){
                val result = ApiCommonResult(0, "writeBLECharacteristicValue:ok")
                options.success?.let { it(result) }
                options.complete?.let { it(result) }
            }else{
                callOnAPIFailed10008("writeBLECharacteristicValue:fail", null, options.fail, options.complete)
            }
        }
    }

    /**
     * Drives chunked writes: each successful write callback sends the next fragment of
     * options.value, and mPacketSpiltSendPosition holds the next start index. For 50 bytes with
     * size 20, the first write sends bytes 0 to 19 and stores 20. Callbacks then send 20 to 39
     * (store 40) and 40 to 49 (store 50), and the next callback finds 0 bytes left and reports
     * success. A failed callback drops the state and reports fail.
     */
    private fun onCharacteristicWriteCallbackIfBatch(
        optionsKey: String,
        success: Boolean,
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        if(!mBatchWriteBLECharacteristicValueOptions.has(optionsKey)){
            return
        }
        var options = mBatchWriteBLECharacteristicValueOptions.get(optionsKey) as BatchWriteBLECharacteristicValueOptions
        if(success){
            // 标记本轮分包发送开始下标
            var from = mPacketSpiltSendPosition.get(optionsKey) as Number
            // 计算可以发送的字节数
            var thisSendLen = Math.min(options.size, options.value.length - from)

            // Values no longer than size finish on the first callback. Longer values continue
            // while bytes remain.
            if(options.value.length > options.size
                && options.value.length >= from && thisSendLen != 0){
                // 提取本轮要发送的数据
                var fragmentData = this.numbersToByteArray(options.value,from,thisSendLen)
                // Reuses the characteristic's write type and the GATT from the previous fragment.
                // Progress depends only on the next write callback, not on the boolean that
                // writeCharacteristic returns.
                characteristic.value = fragmentData
                // 更新状态，用于下轮发送位置标记
                val nextStart = from + fragmentData.size
                mPacketSpiltSendPosition.set(optionsKey, nextStart)
                gatt.writeCharacteristic(characteristic)
                return
            }
            mBatchWriteBLECharacteristicValueOptions.delete(optionsKey)
            mPacketSpiltSendPosition.delete(optionsKey)
            var result = ApiCommonResult(0, "batchWriteBLECharacteristicValue:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)
        }else{
            mBatchWriteBLECharacteristicValueOptions.delete(optionsKey)
            mPacketSpiltSendPosition.delete(optionsKey)

            callOnAPIFailed10008("batchWriteBLECharacteristicValue:fail", null, options.fail, options.complete)
        }
    }

    /**
     * Records each service as a BLEService with an uppercased UUID and a primary flag. It stores
     * the platform service under its option key and registers the service's characteristics. The
     * per-device list is stored last, and that list is what checkDiscoveredServices looks for. A
     * null list stores nothing.
     */
    private val onServicesDiscoveredCallbackByConnection = fun(gatt: BluetoothGatt, gattServices: ArrayList<BluetoothGattService>?) {
        preventJSWhenUTSDestoryed()
        val deviceId = gatt.device.address.uppercase()

        if (gattServices != null) {
            var services = UTSArray<BLEService>()
            for (gattService in gattServices) {
                val serviceId = gattService.getUuid().toString().uppercase()
                val isPrimary: Boolean = gattService.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY
                services.push(BLEService(serviceId, isPrimary))
                val serviceOptionKey = getServiceOptionKeyFromString(deviceId, serviceId)
                this.mDiscoveredBluetoothGattServices.set(serviceOptionKey, gattService)
                // A service with no characteristics gets no entry in mBLEDeviceCharacteristics, so
                // getBLEDeviceCharacteristics reports 10005 for it.
                val gattCharacteristics = gattService.getCharacteristics() as ArrayList<BluetoothGattCharacteristic>?
                if(gattCharacteristics != null && !gattCharacteristics.isEmpty()) {
                    setupCharacteristics(deviceId,serviceId,gattCharacteristics)
                }
            }

            mBLEDiscoveredServices.set(deviceId, services)
        }
    }

    /**
     * Forwards a value to the value-change listener with uppercased ids and the raw bytes as a
     * UTSArray. A null value or a missing listener drops the event.
     */
    private val onCharacteristicChangeCallbackByConnection = fun(rawValue: ByteArray?, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        preventJSWhenUTSDestoryed()
        if (rawValue != null) {
            val characteristicOptions = getCharacteristicOptionsFromGatt(gatt, characteristic)
            var callback = this.mOnBLECharacteristicValueChangeCallback
            if (callback != null) {
                callback.invoke(OnBLECharacteristicValueChangeListenerResult(characteristicOptions.deviceId, characteristicOptions.service, characteristicOptions.characteristic, UTSArray.fromNative(rawValue)))
            }
        }
    }


    /**
     * Read results go through the same listener, so a readBLECharacteristicValue caller gets the
     * value as a change event, not in its success result.
     */
    private val onCharacteristicReadCallbackByConnection = fun(rawValue: ByteArray?, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        onCharacteristicChangeCallbackByConnection(rawValue,gatt,characteristic)
    }

    /**
     * Every write callback is offered to both handlers, and each acts only when it finds options
     * under the key. The busy checks keep single and batch writes on one characteristic from
     * overlapping.
     */
    private val onCharacteristicWriteCallbackByConnection = fun(isSuccess: Boolean, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        preventJSWhenUTSDestoryed()
        val optionsKey = getCharacteristicOptionKeyFromObject(gatt, characteristic)
        onCharacteristicWriteCallbackNotBatch(optionsKey,isSuccess)
        onCharacteristicWriteCallbackIfBatch(optionsKey,isSuccess,gatt,characteristic)
    }

    /**
     * The pending options are removed before reporting, and they may be null when the MTU changed
     * without a setBLEMTU call.
     */
    private val onConnectionMTUChangeCallbackByConnection: (Number, Number, BluetoothGatt) -> Unit = {status,mtu,gatt ->
        var deviceId = gatt.device.address.uppercase()
        val options = this.mSetBLEMTUOptions.get(deviceId)
        this.mSetBLEMTUOptions.delete(deviceId)
        if(status == BluetoothGatt.GATT_SUCCESS){
            // setBLEMTU success is reported even when the MTU is unchanged, but the MTU listener
            // fires only for a new value. With 185 stored, a second 185 gives setBLEMTU:ok and no
            // update event.
            val mtuChanged = !this.mConnectionMTU.has(deviceId) || (this.mConnectionMTU.get(deviceId) != mtu)
            if(mtuChanged){
                this.mConnectionMTU.set(deviceId, mtu)
            }
            var result = ApiCommonResult(0, "setBLEMTU:ok")
            options?.success?.invoke(result)
            options?.complete?.invoke(result)
            if(mtuChanged){
                callWhenBLEMTUUpdate(deviceId,mtu)
            }
        }else{
            callOnAPIFailed10008("setBLEMTU:fail android ble status ${status}",null,options?.fail,options?.complete)
        }
    }

    /**
     * Any status change stops the connect timeout. A connected event registers the GATT and
     * reports success only the first time for the device. A disconnected event closes the GATT,
     * fails a pending connect with 10003, reports a close as successful, tells the state listener
     * false, and releases all per-device state.
     */
    private val onStatusChangeCallbackByConnection: (Number, Boolean, BluetoothGatt) -> Unit = {status,isConnected,gatt ->

        preventJSWhenUTSDestoryed()

        var deviceId = gatt.device.address.uppercase()
        stopConnectTimeoutTimer(deviceId)
        if (isConnected) {
            // Reaching the connected state means a pending closeBLEConnection did not take effect,
            // so it is reported as failed with the status.
            callWhenCloseBLEConnectionFail(deviceId, "Unable to close BLE connection. status ${status}")
            if(!this.mConnectedBluetoothGatts.has(deviceId)){
                this.mConnectedBluetoothGatts.set(deviceId, gatt)
                callWhenCreateBLEConnectionSuccess(deviceId)
                callWhenBLEConnectionStateUpdate(deviceId,isConnected)
            }
        } else {
            // The platform handle is closed before any callback runs.
            gatt.close()
            console.log("设备 ${deviceId} 已断开连接，链接相关的资源自动释放完成", " at uni_modules/xl-uts-bluetooth/utssdk/app-android/manager.uts:1044")
            callWhenCreateBLEConnectionFail(deviceId, 10003, "android ble status " + status)
            callWhenCloseBLEConnectionSuccess(deviceId)
            callWhenBLEConnectionStateUpdate(deviceId,isConnected)
            releaseConnectionByDeviceId(deviceId)
        }
    }

    /**
     * Open factory, so a subclass can supply its own GattCallback. Each connection gets a new
     * instance wired to these handlers.
     */
    open fun newGattCallback(): GattCallback {
        return GattCallback(
            onStatusChangeCallbackByConnection,
            onConnectionMTUChangeCallbackByConnection,
            onServicesDiscoveredCallbackByConnection,
            onCharacteristicChangeCallbackByConnection,
            onCharacteristicReadCallbackByConnection,
            onCharacteristicWriteCallbackByConnection
        )
    }

    /**
     * Requires a discovered device that is not yet connected. Only the first request for a device
     * opens a GATT; later requests while it is pending only store their options. Every call starts
     * a timeout that fails the connection with 10012.
     */
    open fun createBLEConnection(options: CreateBLEConnectionOptions) {
        val deviceId = options.deviceId
        var gatt : BluetoothGatt? = null
        try {
            checkBluetoothAdapter(options.fail, options.complete)
            checkDiscoveredDevices(deviceId, options.fail, options.complete)

            if (mConnectedBluetoothGatts.has(deviceId)) {
                // An existing connection for the device is reported with code -1.
                callOnAPIFailed(CallOnAPIFailedOptions(-1, options.fail, options.complete))
                return
            }
            var isFirst = isFirstCreateBLEConnection(deviceId)
            putCreateBLEConnectionOptions(options)

            if(isFirst) {
                val device: BluetoothDevice = this.mDiscoveredBluetoothDevices.get(deviceId) as BluetoothDevice
                val callback = newGattCallback()
                // autoConnect is false, so this is a direct connection attempt. On API 23 and
                // above, TRANSPORT_LE forces the LE transport.
                gatt = if (isMarshmallow()) {
                    device.connectGatt(this.context, false, callback, BluetoothDevice.TRANSPORT_LE)!!
                } else {
                    device.connectGatt(this.context, false, callback)!!
                }
            }
            startConnectTimeoutTimer(options) {
                callWhenCreateBLEConnectionFail(deviceId, 10012, "timeout")
            }

        } catch (e: Throwable) {
            // Only a GATT created in this call is disconnected. An IgnorableError from a check
            // also lands here and is dropped by callOnAPIFailed10008.
            gatt?.disconnect()
            callOnAPIFailed10008("createBLEConnection:fail",e,  options.fail, options.complete)
        }
    }

    /*
     * BLE Services
     */
    open fun getBLEDeviceServices(options: GetBLEDeviceServicesOptions) {
        try {
            checkBluetoothAdapter(options.fail, options.complete)
            val deviceId = options.deviceId
            checkDiscoveredDevices(deviceId, options.fail, options.complete)
            checkConnctedDevices(deviceId, options.fail, options.complete)
            // This chain of adapter, discovered device, connected GATT and discovered services is
            // repeated by each per-device API. The first failing check reports its own code and
            // aborts.
            checkDiscoveredServices(deviceId, options.fail, options.complete)

            if (this.mBLEDiscoveredServices.has(deviceId)) {
                var services = this.mBLEDiscoveredServices.get(deviceId) as UTSArray<BLEService>
                var result = GetBLEDeviceServicesSuccessCallbackResult("getBLEDeviceServices:ok", services)
                options.success?.invoke(result)
                options.complete?.invoke(result)
            }

        } catch (e: Throwable) {
            callOnAPIFailed10008("getBLEDeviceServices:fail",e, options.fail, options.complete)
        }
    }

    /*
     * BLE Characteristics
     */

    private fun isPropertiesSupported(characteristic: BluetoothGattCharacteristic, propertiesMask: Number): Boolean {
        // Bit test against the platform property mask. For example, properties 0x0A (read plus
        // write) tested against PROPERTY_WRITE (0x08) gives true.
        return (characteristic.getProperties() and propertiesMask.toInt()) != 0
    }

    /**
     * Registers each characteristic for later lookups and builds the JS-facing list. write is true
     * when either write or write-without-response is supported, and both are also reported
     * separately. The list replaces any earlier list for the same service key.
     */
    private fun setupCharacteristics(deviceId: String,serviceId: String, characteristics: ArrayList<BluetoothGattCharacteristic>) {
        var characteristicsList = UTSArray<BLECharacteristic>()
        for (characteristic in characteristics) {
            val characteristicId = characteristic.getUuid().toString().uppercase()
            val characteristicOptionKey: String = getCharacteristicOptionKeyFromString(deviceId, serviceId, characteristicId)
            this.mDiscoveredBluetoothGattCharacteristics.set(characteristicOptionKey, characteristic)

            val isWriteNoResponse = isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
            val isWrite = isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_WRITE)

            characteristicsList.push(
                BLECharacteristic(
                    characteristicId,
                    CharacteristicProperties(
                        isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_READ),
                        isWrite || isWriteNoResponse,
                        isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                        isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_INDICATE),
                        isWriteNoResponse,
                        isWrite
                    )
                )
            )
        }
        var serviceKey = getServiceOptionKeyFromString(deviceId, serviceId)
        this.mBLEDeviceCharacteristics.set(serviceKey, characteristicsList)
    }

    open fun getBLEDeviceCharacteristics(options: GetBLEDeviceCharacteristicsOptions) {
        try {
            checkBluetoothAdapter(options.fail, options.complete)
            val deviceId: String = options.deviceId
            val serviceId: String = options.serviceId
            checkDiscoveredDevices(deviceId, options.fail, options.complete)
            checkConnctedDevices(deviceId, options.fail, options.complete)
            checkDiscoveredServices(deviceId, options.fail, options.complete)
            checkBLEService(deviceId, serviceId, options.fail, options.complete)

            val serviceOptionKey = getServiceOptionKeyFromString(deviceId, serviceId)
            if (this.mBLEDeviceCharacteristics.has(serviceOptionKey)) {
                var characteristics = this.mBLEDeviceCharacteristics.get(serviceOptionKey)
                var result = GetBLEDeviceCharacteristicsSuccessCallbackResult(characteristics ?: UTSArray<BLECharacteristic>(), "getBLEDeviceCharacteristics:ok")
                options.success?.invoke(result)
                options.complete?.invoke(result)
                return
            }

            // Reached only for a discovered service that had no characteristics. It reports 10005
            // without throwing.
            callOnAPIFailed(CallOnAPIFailedOptions(10005, options.fail, options.complete, breakCode = false))
        } catch (err: Throwable) {
            callOnAPIFailed10008("getBLEDeviceCharacteristics:fail",err, options.fail, options.complete)
        }
    }

    /**
     * Success is reported as soon as the read is issued, whatever readCharacteristic returns. The
     * value arrives later through the characteristic value-change listener.
     */
    open fun readBLECharacteristicValue(options: ReadBLECharacteristicValueOptions) {
        try {
            checkBluetoothAdapter(options.fail, options.complete)
            val deviceId: String = options.deviceId
            val serviceId: String = options.serviceId
            val characteristicId: String = options.characteristicId
            checkDiscoveredDevices(deviceId, options.fail, options.complete)
            checkConnctedDevices(deviceId, options.fail, options.complete)
            checkDiscoveredServices(deviceId, options.fail, options.complete)
            checkBLEService(deviceId, serviceId, options.fail, options.complete)
            checkServiceCharacteristic(deviceId, serviceId, characteristicId, options.fail, options.complete)

            val characteristicOptionKey: String = getCharacteristicOptionKeyFromString(deviceId, serviceId, characteristicId)
            val characteristic: BluetoothGattCharacteristic = this.mDiscoveredBluetoothGattCharacteristics.get(characteristicOptionKey) as BluetoothGattCharacteristic

            if (isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_READ)) {
                var gatt = this.mConnectedBluetoothGatts.get(deviceId) as BluetoothGatt
                gatt.readCharacteristic(characteristic)
                var result = ApiCommonResult(0, "readBLECharacteristicValue:ok")
                options.success?.invoke(result)
                options.complete?.invoke(result)
                return
            }
            callOnAPIFailed(CallOnAPIFailedOptions(10007, options.fail, options.complete, breakCode = false))
        } catch (err: Throwable) {
            callOnAPIFailed10008("readBLECharacteristicValue:fail",err, options.fail, options.complete)
        }
    }

    /**
     * Enabling takes two steps: setCharacteristicNotification turns on local delivery, and writing
     * the configuration descriptor asks the device to send. Type "notification" writes the
     * notification value, and any other type, including null, writes the indication value. state
     * false writes the disable value. If either step returns false, the call reports 10007 without
     * throwing.
     */
    open fun notifyBLECharacteristicValueChange(options: NotifyBLECharacteristicValueChangeOptions) {
        try {
            checkBluetoothAdapter(options.fail, options.complete)
            val deviceId: String = options.deviceId
            val serviceId: String = options.serviceId
            val characteristicId: String = options.characteristicId
            val state: Boolean = options.state
            checkDiscoveredDevices(deviceId, options.fail, options.complete)
            checkConnctedDevices(deviceId, options.fail, options.complete)
            checkDiscoveredServices(deviceId, options.fail, options.complete)
            checkBLEService(deviceId, serviceId, options.fail, options.complete)
            checkServiceCharacteristic(deviceId, serviceId, characteristicId, options.fail, options.complete)

            var valueChangetype: ByteArray = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            if (options.type == "notification") {
                valueChangetype = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            }

            val characteristicOptionKey = getCharacteristicOptionKeyFromString(deviceId, serviceId, characteristicId)
            var characteristic = this.mDiscoveredBluetoothGattCharacteristics.get(characteristicOptionKey) as BluetoothGattCharacteristic

            // Support for either notify or indicate passes this check.
            if( ! (isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_INDICATE)
                 || isPropertiesSupported(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY))
            ){
                callOnAPIFailed(CallOnAPIFailedOptions(10007, options.fail, options.complete, breakCode = false))
                return
            }

            var gatt = this.mConnectedBluetoothGatts.get(deviceId) as BluetoothGatt

            // Need setCharacteristicNotification
            val success = gatt.setCharacteristicNotification(characteristic, state)
            if (!success) {
                callOnAPIFailed(CallOnAPIFailedOptions(10007, options.fail, options.complete, breakCode = false))
                return
            }

            // Need write descriptor
            var descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR)
            if(descriptor == null){
                callOnAPIFailed(CallOnAPIFailedOptions(10007, options.fail, options.complete,breakCode = false))
                return
            }

            descriptor.setValue(if (state) valueChangetype else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
            val setSuccess = gatt.writeDescriptor(descriptor)
            if (!setSuccess) {
                callOnAPIFailed(CallOnAPIFailedOptions(10007, options.fail, options.complete, breakCode = false))
                return
            }
            // Success means writeDescriptor accepted the request, not that the device confirmed
            // it.
            var result = ApiCommonResult(0, "notifyBLECharacteristicValueChange:ok")
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } catch (e: Throwable) {
            callOnAPIFailed10008("notifyBLECharacteristicValueChange:fail",e, options.fail, options.complete)
        }
    }

    /*
     * Write
     */
    open fun numbersToByteArray(data: UTSArray<Number>,start: Number = 0, length: Number = data.length): ByteArray {
        // An empty array, or a start at or past the end, throws even when length is 0.
        if(start >= data.length){
            throw UTSError("Index Out Of Bounds")
        }
        var lengthToUse  = length
        // length is clamped to the data: 5 values with start 3 and length 4 give 2 bytes.
        if((start+lengthToUse) > data.length){
            lengthToUse = data.length - start
        }
        var byteArray: ByteArray = ByteArray(lengthToUse.toInt())
        var pos = 0
        var i: Number = start
        while (i < start + lengthToUse) {
            // Only the low 8 bits of each number are kept: 300 becomes 44, and both -1 and 255
            // become byte 0xFF.
            byteArray[pos++] = data[i].toInt().toByte()
            i++
        }
        return byteArray
    }

    /**
     * Shared write path. It validates the whole chain, picks the write type, requires write or
     * write-without-response support, and sets the type and value. beforeWrite runs just before
     * writeCharacteristic, so pending options are registered only for writes actually issued and
     * exist before any callback arrives. Success comes later from the write callback; this method
     * reports only failures.
     */
    open fun _writeBLECharacteristicValueCommon(
        apiName: String,
        deviceId: String,
        serviceId: String,
        characteristicId: String,
        value: ByteArray,
        writeType: String?,
        beforeWrite: (() -> Unit)?,
        fail: ((result: UniError) -> Unit)?,
        complete: ((result: Any) -> Unit)?,
     ) {
        try {
            this.checkBluetoothAdapter(fail, complete)
            this.checkDiscoveredDevices(deviceId, fail, complete)
            this.checkConnctedDevices(deviceId, fail, complete)
            this.checkDiscoveredServices(deviceId, fail, complete)
            this.checkBLEService(deviceId, serviceId, fail, complete)
            this.checkServiceCharacteristic(deviceId, serviceId, characteristicId, fail, complete)
            // Only "write" selects the acknowledged WRITE_TYPE_DEFAULT. Any other value, including
            // null, selects WRITE_TYPE_NO_RESPONSE.
            var writeTypeNumber = if (writeType == "write") BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

            val characteristicOptionKey = getCharacteristicOptionKeyFromString(deviceId, serviceId, characteristicId)
            var characteristic = this.mDiscoveredBluetoothGattCharacteristics.get(characteristicOptionKey) as BluetoothGattCharacteristic

            if(!isPropertiesSupported(characteristic,BluetoothGattCharacteristic.PROPERTY_WRITE)
               && !isPropertiesSupported(characteristic,BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
            ){
                callOnAPIFailed(CallOnAPIFailedOptions(10007, fail, complete, breakCode = false))
                return
            }
            characteristic.setWriteType(writeTypeNumber)
            characteristic.setValue(value)
            val gatt = this.mConnectedBluetoothGatts.get(deviceId) as BluetoothGatt
            beforeWrite?.invoke()
            gatt.writeCharacteristic(characteristic)
        } catch (e: Throwable) {
            callOnAPIFailed10008("$apiName:fail",e, fail, complete)
        }
    }
    /**
     * checkWriteBLECharacteristicValueBusy can refuse the write for this characteristic key before
     * anything is sent. The whole value is converted as an argument, so an empty value throws
     * "Index Out Of Bounds" here and the catch below reports it.
     */
    open fun writeBLECharacteristicValue(options: WriteBLECharacteristicValueOptions) {
        val deviceId: String = options.deviceId
        val serviceId: String = options.serviceId
        val characteristicId: String = options.characteristicId
        val value: UTSArray<Number> = options.value

        val characteristicOptionsKey = getCharacteristicOptionKeyFromString(deviceId, serviceId, characteristicId)
        if(checkWriteBLECharacteristicValueBusy("writeBLECharacteristicValue",characteristicOptionsKey,options.fail, options.complete)){
            return
        }
        try {
            _writeBLECharacteristicValueCommon("writeBLECharacteristicValue",
                deviceId,
                serviceId,
                characteristicId,
                numbersToByteArray(value),
                options.writeType,
                {
                    putWriteBLECharacteristicValueOptions(characteristicOptionsKey,options)
                }, options.fail, options.complete
            )
        } catch (e: Throwable) {
            callOnAPIFailed10008("writeBLECharacteristicValue:fail",e, options.fail, options.complete)
        }
    }
    /**
     * Sends only the first size bytes now. onCharacteristicWriteCallbackIfBatch sends the rest one
     * fragment at a time as write callbacks arrive.
     */
    open fun batchWriteBLECharacteristicValue(options: BatchWriteBLECharacteristicValueOptions) {
        val deviceId: String = options.deviceId
        val serviceId: String = options.serviceId
        val characteristicId: String = options.characteristicId
        val value: UTSArray<Number> = options.value
        val size: Number = options.size

        val characteristicOptionsKey = getCharacteristicOptionKeyFromString(deviceId, serviceId, characteristicId)
        if(checkWriteBLECharacteristicValueBusy("batchWriteBLECharacteristicValue",characteristicOptionsKey,options.fail, options.complete)){
            return
        }

        // Also refused while a single write on the same characteristic awaits its callback, so the
        // two write paths never handle one callback together.
        if(this.mWriteBLECharacteristicValueOptions.has(characteristicOptionsKey)){
            callWriteBusyError("batchWriteBLECharacteristicValue",options.fail, options.complete)
            return
        }

        try {
            var byteArray: ByteArray = this.numbersToByteArray(value,0,size)
            _writeBLECharacteristicValueCommon("batchWriteBLECharacteristicValue",
                deviceId,
                serviceId,
                characteristicId,
                byteArray,
                options.writeType,
                {
                    // Stores the index after the first fragment as the next start; for example, 50
                    // values with size 20 store 20.
                    this.mPacketSpiltSendPosition.set(characteristicOptionsKey, byteArray.size)
                    this.mBatchWriteBLECharacteristicValueOptions.set(characteristicOptionsKey, options)
                }, options.fail, options.complete)
        } catch (err: Throwable) {
            callOnAPIFailed10008("batchWriteBLECharacteristicValue:fail",err, options.fail, options.complete)
        }
    }

    /************************
     * BLE Events Callbacks *
     ************************/
    /*
     * Connection
     */
    override
    /**
     * Runs the inherited cleanup first, then drops this class's per-device state. A pending
     * setBLEMTU is failed as disconnected before its options are removed. The service and
     * characteristic maps go through deleteIfKeyStartsWith with the device id.
     */
    fun releaseConnectionByDeviceId(deviceId: String) {
        super.releaseConnectionByDeviceId(deviceId)
        this.mConnectedBluetoothGatts.delete(deviceId)
        this.mConnectionMTU.delete(deviceId)
        val options = this.mSetBLEMTUOptions.get(deviceId)
        if(options != null){
            apiFailedWhenDisconnected("setBLEMTU",options.fail,options.complete)
        }
        this.mSetBLEMTUOptions.delete(deviceId)
        deleteIfKeyStartsWith(this.mDiscoveredBluetoothGattServices,deviceId)
        deleteIfKeyStartsWith(this.mDiscoveredBluetoothGattCharacteristics,deviceId)
    }

    /**
     * Only issues the disconnect. The result is reported later by
     * onStatusChangeCallbackByConnection, using the options stored by
     * putCloseBLEConnectionOptions.
     */
    open fun closeBLEConnection(options: CloseBLEConnectionOptions){
        try{
            this.checkBluetoothAdapter(options.fail, options.complete)
            val deviceId = options.deviceId
            this.checkDiscoveredDevices(deviceId, options.fail, options.complete)
            this.checkConnctedDevices(deviceId, options.fail, options.complete)
            putCloseBLEConnectionOptions(options)
            val gatt = this.mConnectedBluetoothGatts.get(deviceId) as BluetoothGatt
            gatt.disconnect()
        }catch (e:Throwable){
            callOnAPIFailed10008("closeBLEConnection:fail",e, options.fail, options.complete)
        }
    }

    /**
     * Options are stored before requestMtu so the MTU callback can find them, and removed again if
     * the request is refused. options.mtu is truncated to an Int.
     */
    open fun setBLEMTU(options: SetBLEMTUOptions){
        try{
            this.checkBluetoothAdapter(options.fail, options.complete)
            val deviceId = options.deviceId
            this.checkDiscoveredDevices(deviceId, options.fail, options.complete)
            this.checkConnctedDevices(deviceId, options.fail, options.complete)
            // Below API 21 requestMtu is not available, and the thrown error becomes a fail
            // callback.
            if(!this.isLollipop()){
                throw UTSError("android version too low")
            }
            this.mSetBLEMTUOptions.set(deviceId,options)
            val gatt = this.mConnectedBluetoothGatts.get(deviceId) as BluetoothGatt
            if(!gatt.requestMtu(options.mtu.toInt())) {
                this.mSetBLEMTUOptions.delete(deviceId)
                throw UTSError("android requestMtu() return false")
            }
        } catch (e: Throwable) {
            callOnAPIFailed10008("setBLEMTU:fail", e, options.fail, options.complete)
        }
    }

    /**
     * Reports the last MTU recorded from a successful change, or 23, the default BLE ATT MTU, when
     * none was recorded for the current connection.
     */
    open fun getBLEMTU(options: GetBLEMTUOptions){
        try{
            this.checkBluetoothAdapter(options.fail, options.complete)
            val deviceId = options.deviceId
            this.checkDiscoveredDevices(deviceId, options.fail, options.complete)
            this.checkConnctedDevices(deviceId, options.fail, options.complete)
            var mtu:Number = 23
            if(this.mConnectionMTU.has(deviceId)){
                mtu = this.mConnectionMTU.get(deviceId)!!
            }

            var result = GetBLEMTUSuccessCallbackResult(mtu ,"getBLEMTU:ok")

            options.success?.invoke(result)
            options.complete?.invoke(result)
        } catch (e: Throwable) {
            callOnAPIFailed10008("getBLEMTU:fail", e, options.fail, options.complete)
        }
    }

}
