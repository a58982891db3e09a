/*
 * Exposes the Bluetooth plugin's top-level API as thin functions that post each request to the
 * main thread and hand it to one shared UTSBluetoothManager instance. It also holds the error-code
 * dictionaries and helpers that turn raw bytes into UUID strings, UTF-8 text and simplified scan
 * records. Listeners given as UTSCallback objects are wrapped once and cached by the callback's
 * hashCode in the callbacks map. Because of this cache, a later off call with the same UTSCallback
 * removes the exact wrapper that the on call registered. The functions ending in ByJs convert
 * JSON-style option objects into typed options and forward them to the matching typed function.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.and
import io.dcloud.uts.compareTo
import io.dcloud.uts.dec
import io.dcloud.uts.decodeURIComponent
import io.dcloud.uts.inc
import io.dcloud.uts.minus
import io.dcloud.uts.toString
import io.dcloud.uts.toUpperCase
import io.dcloud.uts.utsArrayOf

/**************************************/
/**                                  **/
/**     统一错误展示和错误处理         **/
/**                                  **/
/**************************************/
val UniErrorSubject = "xl-uts-bluetooth"
/**
 *（字典-英）
 */
val UniErrorsEN = Map<Number, String>(utsArrayOf(
    utsArrayOf(
        0,
        "ok"
    ),
    utsArrayOf(
        -1,
        "already connect"
    ),
    utsArrayOf(
        10000,
        "not init"
    ),
    utsArrayOf(
        10001,
        "not available"
    ),
    utsArrayOf(
        10002,
        "no device"
    ),
    utsArrayOf(
        10003,
        "connection fail"
    ),
    utsArrayOf(
        10004,
        "no service"
    ),
    utsArrayOf(
        10005,
        "no characteristic"
    ),
    utsArrayOf(
        10006,
        "no connection"
    ),
    utsArrayOf(
        10007,
        "property not support"
    ),
    utsArrayOf(
        10008,
        "system error"
    ),
    utsArrayOf(
        10009,
        "system not support"
    ),
    utsArrayOf(
        10012,
        "operate time out"
    ),
    utsArrayOf(
        10013,
        "invalid_data"
    ))
)

/**
 * （字典-中）
 */
val UniErrorsZH = Map<Number, String>(utsArrayOf(
    utsArrayOf(
        0,
        "正常"
    ),
    utsArrayOf(
        -1,
        "已连接"
    ),
    utsArrayOf(
        10000,
        "未初始化蓝牙适配器"
    ),
    utsArrayOf(
        10001,
        "当前蓝牙适配器不可用"
    ),
    utsArrayOf(
        10002,
        "没有找到指定设备"
    ),
    utsArrayOf(
        10003,
        "连接失败"
    ),
    utsArrayOf(
        10004,
        "没有找到指定服务"
    ),
    utsArrayOf(
        10005,
        "没有找到指定特征"
    ),
    utsArrayOf(
        10006,
        "当前连接已断开"
    ),
    utsArrayOf(
        10007,
        "当前特征不支持此操作"
    ),
    utsArrayOf(
        10008,
        "系统异常"
    ),
    utsArrayOf(
        10009,
        "Android 系统特有，系统版本低于 4.3 不支持 BLE"
    ),
    utsArrayOf(
        10012,
        "连接超时"
    ),
    utsArrayOf(
        10013,
        "连接 deviceId 为空或者是格式不正确"
    ))
)

//#region 常量

val UUID_BYTES_16_BIT: Number = 2;
/**
 * Byte lengths that parseUuidBytes accepts: 2 and 4 bytes are short UUIDs that get expanded onto
 * the standard Bluetooth base UUID suffix, and 16 bytes is a full UUID.
 */
val UUID_BYTES_32_BIT: Number = 4;
val UUID_BYTES_128_BIT: Number = 16;
//#endregion

//#region 工具方法

/**
 *
 * @param uuidBytes UUID 原始字节数据
 * @return  格式化后的 16 进制 UUID 字符串
 */
fun parseUuidBytes(uuidBytes: UTSArray<Number>): String {
    val length = uuidBytes.length
    // Any other length throws with the length in the message, including an empty array (length 0),
    // so callers must pass exactly 2, 4 or 16 bytes.
    if (length != UUID_BYTES_16_BIT && length != UUID_BYTES_32_BIT && length != UUID_BYTES_128_BIT) {
        throw UTSError("uuidBytes length invalid - $length");
    }
    var hexString = ""
    // Full 128-bit path: all 16 bytes are printed directly as hex, with no base-UUID suffix added.
    if (length == UUID_BYTES_128_BIT) {
        var i: Number = 0;
        // j walks from the last byte down to index 0, so the output reverses the input order. The
        // input is therefore treated as least-significant byte first, and the string comes out
        // most-significant first.
        var j: Number = UUID_BYTES_128_BIT - 1;
        while (j >= 0) {
            // Hex 字符串中，一个 byte 会占用两个字符的空间。
            var hexChars = uuidBytes[j].and(255).toString(16).toUpperCase();
            // A byte below 0x10 yields a single digit (0x0A gives "A"), so it is padded to "0A".
            // This keeps every byte at two characters and the full UUID at 32 hex digits.
            if (hexChars.length == 1) {
                hexChars = "0" + hexChars
            }
            hexString += hexChars;
            // i counts bytes already written, so a dash follows the 4th, 6th, 8th and 10th bytes.
            // That gives the 8-4-4-4-12 character grouping, for example
            // "0000180F-0000-1000-8000-00805F9B34FB".
            if (i == 3 || i == 5 || i == 7 || i == 9) {
                hexString += "-"
            }

            i++
            j--
        }
    } else {
        //变量声明
        var shortUUID = ""
        // Short path: the 2 or 4 bytes are read in forward order, but each one is prepended, so
        // the result is still reversed like the 128-bit path.
        var j: Number = 0
        while (j < length) {
            var hexChars = uuidBytes[j].and(255).toString(16).toUpperCase()
            if (hexChars.length == 1) {
                hexChars = "0" + hexChars
            }
            // Prepending reverses the order. For example, bytes [0x0F, 0x18] give "0F", then "18"
            // + "0F" = "180F".
            shortUUID = hexChars + shortUUID
            j++
        }
        //先判断是 16 位还是 32 位
        var longUUID =
            if (length == UUID_BYTES_16_BIT) "0000" + shortUUID + "-0000-1000-8000-00805F9B34FB" else ""
        // A 32-bit UUID already fills the 8-digit first group, so only the suffix is appended. The
        // 16-bit value set on the line above is kept when this branch does not match.
        longUUID = if (length == UUID_BYTES_32_BIT) shortUUID + "-0000-1000-8000-00805F9B34FB" else longUUID
        hexString = longUUID
    }
    return hexString
}

// utf8 编码数组转字符
fun utf8BytesToString(bytes: UTSArray<Number>): String {
    // Builds a percent-encoded string from the bytes so that decodeURIComponent does the UTF-8
    // decoding, including multi-byte sequences.
    var encodeURIComponentStr = ""

    var j: Number = 0
    // An empty array skips the loop and decodes the empty string.
    while (j < bytes.length) {
        // 获取字节的原始值
        val byte = bytes[j].and(255)
        // 将字节转换为16进制字符串（无0x前缀）
        var hex = byte.toString(16)

        // 确保每个十六进制值都是两位数
        if (hex.length < 2) {
            // Pads single-digit values, for example 0x5 to "05", so every byte becomes exactly one
            // three-character "%hh" escape. Lowercase hex is accepted by decodeURIComponent.
            hex = "0$hex"
        }

        // 使用百分号格式构建字符串
        encodeURIComponentStr += "%$hex"
        j++
    }

    // Example: bytes [0xE4, 0xB8, 0xAD] become "%e4%b8%ad", which decodes to "中". If
    // decodeURIComponent returns null, the result falls back to an empty string.
    return decodeURIComponent(encodeURIComponentStr) ?: ""
}

/**
 * Converts raw advertisement bytes into a SimpleScanRecord that holds only the fields the parser
 * actually found.
 */
fun parseScanRecordFromBytes(bytes: UTSArray<Number>): SimpleScanRecord {
    val scanRecord = UTSScanRecord.parseFromBytes(bytes)
    // When the bytes cannot be parsed, an empty record with its default field values is returned
    // instead of null, so callers never need a null check.
    if (scanRecord == null) {
        return SimpleScanRecord()
    }

    val r = SimpleScanRecord()
    //解析厂商数据
    val manufacturerDatas = scanRecord.getManufacturerSpecificData()
    if (manufacturerDatas.size() != 0) {
        val androidData = UTSArray<Number>()
        // 依次拼接所有厂商数据
        manufacturerDatas.forEach { data ->
            for (byte in data) {
                androidData.push(byte)
            }
        }
        // advertisData is assigned only when at least one byte was collected, so entries that are
        // all empty leave the default in place.
        if (androidData.length != 0) {
            r.advertisData = androidData;
        }

    }
    //解析服务关键字
    val uuids = scanRecord.getServiceUuids()
    // This check, like the name and serviceData checks below, assigns a field only when it is
    // non-empty. Missing data shows up as the record's default value, not as an empty value from
    // the parser.
    if (uuids.length != 0) {
        r.advertisServiceUUIDs = uuids;
    }
    //解析设备名称
    val name = scanRecord.getDeviceName()
    if (name.length != 0) {
        r.localName = name;
    }
    //解析设备服务数据
    val serviceData = scanRecord.getServiceData()
    if (serviceData.size() != 0) {
        r.serviceData = serviceData;
    }

    return r;
}

// 切换到主线程执行
fun runOnMain(callback: () -> Unit) {
    // Posts the callback asynchronously to the main dispatcher and returns at once. Every API
    // function below therefore returns before the manager runs, and its results arrive only
    // through the option or listener callbacks.
    UTSAndroid.getDispatcher("main").async({ _ -> callback() }, null)
}
//#endregion

var callbacks = Map<Number, Any>()

/**
 * A single manager instance shared by every function in this file, so adapter, connection and
 * listener state is common to all callers.
 */
var manager = UTSBluetoothManager()
// Activity 销毁时释放蓝牙资源
var releaseBluetoothResource: () -> Unit = ReleaseBluetoothResourceAction

// 回调数据(函数)，创建实例，数据唯一。
fun<T> getUniqueCallback(onCrateCallback: ()-> T,callbackUTS: UTSCallback) : T {
    // The key is the callback object's hashCode. Passing the same UTSCallback again gives the same
    // key and so reaches the same cache entry.
    var callbackHashCode = getIdFromUTSCallback(callbackUTS);
    //存在则返回
    if (callbackHashCode != null && callbacks.has(callbackHashCode))
    {
        // Returning the cached instance means that registering the same UTSCallback twice hands
        // the manager the same listener object, not a second wrapper.
        return callbacks.get(callbackHashCode) as T;
    } else {
            // The factory runs only on a cache miss, so a wrapper is created once per distinct
            // callback key.
            var newInstence = onCrateCallback();
            // With a null key the new instance is returned without being cached, so a later off
            // call could not find it.
            if (callbackHashCode != null) {
                callbacks.set(callbackHashCode,newInstence as Any);
            }
            return newInstence;
    }
}

// 取出并移除缓存的回调实例
fun<T> getAndDelCallback(callbackUTS: UTSCallback?): T? {
    // A null callback removes nothing, and the null result is passed on to the manager's off
    // method.
    if (callbackUTS == null) {
        return null;
    }
    val callbackHashCode = getIdFromUTSCallback(callbackUTS);
    // The non-null assertion holds because getIdFromUTSCallback returns null only for a null
    // callback, which the check above already excluded.
    if (callbacks.has(callbackHashCode!!)) {
        val value = callbacks.get(callbackHashCode)
        // Deleting the entry means that a later on call with the same callback creates and caches
        // a fresh wrapper.
        callbacks.delete(callbackHashCode);
        return value as T;
    }
    return null;
}

// 以回调对象的 hashCode 作为唯一标识
fun getIdFromUTSCallback(callbackUTS: UTSCallback?): Number? {

    if (callbackUTS == null)
    {
        return null;
    }
    // Wraps the Kotlin hashCode as a UTS Number so it can be used as a key in the callbacks Map.
    return UTSNumber.from(callbackUTS.hashCode());
}

//#region 适配器
fun closeBluetoothManager(onDone: () -> Unit) {
    // onDone is tied only to complete, so it runs whenever the manager reports completion, whether
    // the close succeeded or failed.
    val closeBluetoothAdapterOptions = CloseBluetoothAdapterOptions(
        complete = { _ -> onDone() }
    )
    manager.closeBluetoothAdapter(closeBluetoothAdapterOptions)
}

fun openBluetoothAdapter(options: OpenBluetoothAdapterOptions) {

    // Unregistering before registering stops repeated open calls from stacking several destroy
    // hooks for the same release action.
    UTSAndroid.offAppActivityDestroy(releaseBluetoothResource);
    UTSAndroid.onAppActivityDestroy(releaseBluetoothResource);

    // The destroy hook is registered synchronously here, while the adapter open itself is deferred
    // to the main thread.
    runOnMain { manager.openBluetoothAdapter(options) }
}

fun closeBluetoothAdapter(options: CloseBluetoothAdapterOptions) {

    // Closing explicitly releases the adapter, so the Activity-destroy release hook is removed. It
    // is added back on the next openBluetoothAdapter.
    UTSAndroid.offAppActivityDestroy(releaseBluetoothResource);
    runOnMain { manager.closeBluetoothAdapter(options) }
}

fun getBluetoothAdapterState(options: GetBluetoothAdapterStateOptions) {

    // Like every wrapper below, this one only moves the call onto the main thread. All validation
    // and error reporting happen inside the manager.
    runOnMain { manager.getBluetoothAdapterState(options) }
}
//#endregion
//#region 设备
fun startBluetoothDevicesDiscovery(options: StartBluetoothDevicesDiscoveryOptions) {

    // Discovery is only started here. Devices reach callers through the listener registered with
    // onBluetoothDeviceFound.
    runOnMain { manager.startBluetoothDevicesDiscovery(options) }
}

fun getBluetoothDevices(options: GetBluetoothDevicesOptions) {

    runOnMain { manager.getBluetoothDevices(options) }
}

fun stopBluetoothDevicesDiscovery(options: StopBluetoothDevicesDiscoveryOptions) {

    runOnMain { manager.stopBluetoothDevicesDiscovery(options) }
}

fun createBLEConnection(options: CreateBLEConnectionOptions) {

    runOnMain { manager.createBLEConnection(options) }
}

fun closeBLEConnection(options: CloseBLEConnectionOptions) {

    runOnMain { manager.closeBLEConnection(options) }
}

fun setBLEMTU(options: SetBLEMTUOptions) {

    runOnMain { manager.setBLEMTU(options) }
}

fun getBLEMTU(options: GetBLEMTUOptions) {

    runOnMain { manager.getBLEMTU(options) }
}

fun getBLEDeviceServices(options: GetBLEDeviceServicesOptions) {

    runOnMain { manager.getBLEDeviceServices(options) }
}

fun getBLEDeviceCharacteristics(options: GetBLEDeviceCharacteristicsOptions) {

    runOnMain { manager.getBLEDeviceCharacteristics(options) }
}
//#endregion
//#region 特征
fun readBLECharacteristicValue(options: ReadBLECharacteristicValueOptions) {

    runOnMain { manager.readBLECharacteristicValue(options) }
}

fun writeBLECharacteristicValue(options: WriteBLECharacteristicValueOptions) {

    runOnMain { manager.writeBLECharacteristicValue(options) }
}

fun batchWriteBLECharacteristicValue(options: BatchWriteBLECharacteristicValueOptions) {

    runOnMain { manager.batchWriteBLECharacteristicValue(options) }
}

fun notifyBLECharacteristicValueChange(options: NotifyBLECharacteristicValueChangeOptions) {

    runOnMain { manager.notifyBLECharacteristicValueChange(options) }
}
//#endregion
/**
 * 监听低功耗蓝牙连接的错误事件，包括设备意外断开，连接错误等等事件时调用
 */

fun onBLEConnectionStateChange(callback: (OnBLEConnectionStateChangeListenerResult) -> Unit) {

    // The connection-state and MTU listener methods are called through the BaseUTSBluetoothManager
    // type, so manager must be an instance of that type or the cast throws on the main thread.
    runOnMain { (manager as BaseUTSBluetoothManager).onBLEConnectionStateChange(callback) }
}

fun offBLEConnectionStateChange(callback: ((OnBLEConnectionStateChangeListenerResult) -> Unit)?) {

    runOnMain { (manager as BaseUTSBluetoothManager).offBLEConnectionStateChange(callback) }
}




/**
 * 监听低功耗蓝牙连接的错误事件，包括设备意外断开，连接错误等等事件时调用
 */
@Suppress("UNCHECKED_CAST")
fun onBLEConnectionStateChangeUTSCallback(callback: UTSCallback) {
    // The UTSCallback is wrapped by the factory from ConnectionStateChangeSubscriber, or the
    // cached wrapper is reused, before it is registered.
    runOnMain { (manager as BaseUTSBluetoothManager).onBLEConnectionStateChange(
        getUniqueCallback<(OnBLEConnectionStateChangeListenerResult) -> Unit>(ConnectionStateChangeSubscriber(callback),callback));
    }
}

/**
 * 移除低功耗蓝牙连接状态改变事件的监听函数
 */
@Suppress("UNCHECKED_CAST")
fun offBLEConnectionStateChangeUTSCallback(callback: UTSCallback?) {
    // Looks up and removes the cached wrapper for this callback. If the callback was never
    // registered through the on function above, null is passed to the manager.
    runOnMain { (manager as BaseUTSBluetoothManager).offBLEConnectionStateChange(
        getAndDelCallback(callback)); }
}

/**
 * 监听低功耗蓝牙连接的最大传输单元值发生改变的事件
 */
fun onBLEMTUChange(callback: (OnBLEMTUChangeListenerResult) -> Unit) {

    runOnMain { (manager as BaseUTSBluetoothManager).onBLEMTUChange(callback) }
}

fun offBLEMTUChange(callback: ((OnBLEMTUChangeListenerResult) -> Unit)?) {

    runOnMain { (manager as BaseUTSBluetoothManager).offBLEMTUChange(callback) }
}


/**
 * 监听低功耗蓝牙连接的最大传输单元值发生改变的事件
 */
@Suppress("UNCHECKED_CAST")
fun onBLEMTUChangeUTSCallback(callback: UTSCallback) {
    // Same caching scheme as the connection-state variant, keyed by the same callbacks map, so one
    // UTSCallback object should be used with only one event type.
    runOnMain { (manager as BaseUTSBluetoothManager).onBLEMTUChange(
        getUniqueCallback<(OnBLEMTUChangeListenerResult) -> Unit>(MTUChangeSubscriber(callback),callback)); }
}

/**
 * 移除最大传输单元变化事件的监听函数
 */
@Suppress("UNCHECKED_CAST")
fun offBLEMTUChangeUTSCallback(callback: UTSCallback?) {
    // Removes the cached MTU wrapper so that the manager receives the same object it was given on
    // registration.
    runOnMain { (manager as BaseUTSBluetoothManager).offBLEMTUChange(
        getAndDelCallback(callback)); }
}

fun onBLECharacteristicValueChange(callback: (OnBLECharacteristicValueChangeListenerResult) -> Unit) {

    runOnMain { manager.onBLECharacteristicValueChange(callback) }
}

fun offBLECharacteristicValueChange() {
    // The shared removal action is passed to runOnMain directly, so no listener argument is needed
    // and no per-call lambda is created.
    runOnMain(OffBLECharacteristicValueChangeAction)
}

fun onBluetoothDeviceFound(callback: (OnBluetoothDeviceFoundListenerResult) -> Unit) {

    runOnMain { manager.onBluetoothDeviceFound(callback) }
}

fun offBluetoothDeviceFound() {
    runOnMain(OffBluetoothDeviceFoundAction)
}

fun onBluetoothAdapterStateChange(callback: (OnBluetoothAdapterStateChangeListenerResult) -> Unit) {

    runOnMain { manager.onBluetoothAdapterStateChange(callback) }
}

fun offBluetoothAdapterStateChange() {
    runOnMain(OffBluetoothAdapterStateChangeAction)
}


//#region APP内部调用

fun openBluetoothAdapterByJs(options: OpenBluetoothAdapterOptionsJSONObject)
{ 
    // Each optional JS callback is forwarded through a safe call, so a missing success, fail or
    // complete callback becomes a no-op instead of a null dereference.
    openBluetoothAdapter(
        OpenBluetoothAdapterOptions(
            mode =  options.mode,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun closeBluetoothAdapterByJs(options: CloseBluetoothAdapterOptionsJSONObject)
{ 
    closeBluetoothAdapter(
        CloseBluetoothAdapterOptions(
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun getBluetoothAdapterStateByJs(options: GetBluetoothAdapterStateOptionsJSONObject)
{ 
    getBluetoothAdapterState(
        GetBluetoothAdapterStateOptions(
            success =  { res:GetBluetoothAdapterStateSuccessCallbackResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun startBluetoothDevicesDiscoveryByJs(options: StartBluetoothDevicesDiscoveryOptionsJSONObject)
{ 
    // The scan parameters are copied unchanged. Defaults and validation are left to the typed
    // options and the manager.
    startBluetoothDevicesDiscovery(
        StartBluetoothDevicesDiscoveryOptions(
            services =  options.services,
            allowDuplicatesKey =  options.allowDuplicatesKey,
            interval =  options.interval,
            powerLevel =  options.powerLevel,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun getBluetoothDevicesByJs(options: GetBluetoothDevicesOptionsJSONObject)
{ 
    getBluetoothDevices(
        GetBluetoothDevicesOptions(
            success =  { res:GetBluetoothDevicesSuccessCallbackResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun stopBluetoothDevicesDiscoveryByJs(options: StopBluetoothDevicesDiscoveryOptionsJSONObject)
{ 
    stopBluetoothDevicesDiscovery(
        StopBluetoothDevicesDiscoveryOptions(
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun createBLEConnectionByJs(options: CreateBLEConnectionOptionsJSONObject)
{ 
    // deviceId and timeout pass straight through. Any checks on the deviceId format happen in the
    // manager, which matches the 10013 message in the error dictionaries.
    createBLEConnection(
        CreateBLEConnectionOptions(
            deviceId =  options.deviceId,
            timeout =  options.timeout,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun closeBLEConnectionByJs(options: CloseBLEConnectionOptionsJSONObject)
{ 
    closeBLEConnection(
        CloseBLEConnectionOptions(
            deviceId =  options.deviceId,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun setBLEMTUByJs(options: SetBLEMTUOptionsJSONObject)
{ 
    setBLEMTU(
        SetBLEMTUOptions(
            deviceId =  options.deviceId,
            mtu =  options.mtu,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun getBLEMTUByJs(options: GetBLEMTUOptionsJSONObject)
{ 
    getBLEMTU(
        GetBLEMTUOptions(
            deviceId =  options.deviceId,
            writeType =  options.writeType,
            success =  { res:GetBLEMTUSuccessCallbackResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun getBLEDeviceServicesByJs(options: GetBLEDeviceServicesOptionsJSONObject)
{ 
    getBLEDeviceServices(
        GetBLEDeviceServicesOptions(
            deviceId =  options.deviceId,
            success =  { res:GetBLEDeviceServicesSuccessCallbackResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun getBLEDeviceCharacteristicsByJs(options: GetBLEDeviceCharacteristicsOptionsJSONObject)
{ 
    getBLEDeviceCharacteristics(
        GetBLEDeviceCharacteristicsOptions(
            deviceId =  options.deviceId,
            serviceId =  options.serviceId,
            success =  { res:GetBLEDeviceCharacteristicsSuccessCallbackResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun readBLECharacteristicValueByJs(options: ReadBLECharacteristicValueOptionsJSONObject)
{ 
    readBLECharacteristicValue(
        ReadBLECharacteristicValueOptions(
            deviceId =  options.deviceId,
            serviceId =  options.serviceId,
            characteristicId =  options.characteristicId,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun writeBLECharacteristicValueByJs(options: WriteBLECharacteristicValueOptionsJSONObject)
{ 
    writeBLECharacteristicValue(
        WriteBLECharacteristicValueOptions(
            deviceId =  options.deviceId,
            serviceId =  options.serviceId,
            characteristicId =  options.characteristicId,
            value =  options.value,
            writeType =  options.writeType,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun batchWriteBLECharacteristicValueByJs(options: BatchWriteBLECharacteristicValueOptionsJSONObject)
{ 
    // size is forwarded together with value, and how the batch write uses it is up to the manager.
    batchWriteBLECharacteristicValue(
        BatchWriteBLECharacteristicValueOptions(
            deviceId =  options.deviceId,
            serviceId =  options.serviceId,
            characteristicId =  options.characteristicId,
            value =  options.value,
            size =  options.size,
            writeType =  options.writeType,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

fun notifyBLECharacteristicValueChangeByJs(options: NotifyBLECharacteristicValueChangeOptionsJSONObject)
{ 
    notifyBLECharacteristicValueChange(
        NotifyBLECharacteristicValueChangeOptions(
            deviceId =  options.deviceId,
            serviceId =  options.serviceId,
            characteristicId =  options.characteristicId,
            state =  options.state,
            type =  options.type,
            success =  { res:ApiCommonResult -> options.success?.invoke(res);},
            fail =  { err:UniError-> options.fail?.invoke(err);},
            complete =  { res:Any->  options.complete?.invoke(res);}
        )
    );
}

/**
 * 在 App 内部调用使用
 */
fun onBLEConnectionStateChangeByJs(callback: UTSCallback) {
    // Each call registers a new forwarding lambda around the UTSCallback, with no caching.
    onBLEConnectionStateChange(
        { res: OnBLEConnectionStateChangeListenerResult -> callback.invoke(res); });
}

/**
 * 在 App 内部调用使用
 */
fun offBLEConnectionStateChangeByJs(callback: UTSCallback?) {
    
    // The lambda passed here forwards to callback only when callback is non-null.
    offBLEConnectionStateChange(
        { res: OnBLEConnectionStateChangeListenerResult ->  callback?.invoke(res);});
}





/**
 * 在 App 内部调用使用
 */
fun onBLEConnectionStateChangeUTSCallbackByJs(callback: UTSCallback) {
    // Unlike the plain variant, this one goes through the hashCode cache, so on and off with the
    // same UTSCallback resolve to the same listener object.
    onBLEConnectionStateChangeUTSCallback(callback)
}

/**
 * 在 App 内部调用使用
 */
fun offBLEConnectionStateChangeUTSCallbackByJs(callback: UTSCallback?) {
    
    offBLEConnectionStateChangeUTSCallback(
        callback
    )
}

/**
 * 在 App 内部调用使用
 */
fun onBLEMTUChangeByJs(callback: UTSCallback) {
    // Registers an uncached forwarding lambda, like onBLEConnectionStateChangeByJs.
    onBLEMTUChange({ result: OnBLEMTUChangeListenerResult -> callback.invoke(result); });
}

/**
 * 在 App 内部调用使用
 */
fun offBLEMTUChangeByJs(callback: UTSCallback?) {
    
    offBLEMTUChange(
        { result: OnBLEMTUChangeListenerResult ->  callback?.invoke(result);});
}

/**
 * 在 App 内部调用使用
 */
fun onBLEMTUChangeUTSCallbackByJs(callback: UTSCallback) {
    // Uses the cached-wrapper path, so pair it with offBLEMTUChangeUTSCallbackByJs using the same
    // callback object.
    onBLEMTUChangeUTSCallback(callback)
}

/**
 * 在 App 内部调用使用
 */
fun offBLEMTUChangeUTSCallbackByJs(callback: UTSCallback?) {
    
    offBLEMTUChangeUTSCallback(
        callback
    )
}

/**
 * 在 App 内部调用使用
 */
fun onBLECharacteristicValueChangeByJs(callback: UTSCallback) {
    // The characteristic-change listener is registered directly on manager, without the
    // BaseUTSBluetoothManager cast or the callback cache.
    onBLECharacteristicValueChange(
        { res: OnBLECharacteristicValueChangeListenerResult -> callback.invoke(res); });
}

/**
 * 在 App 内部调用使用
 */
fun offBLECharacteristicValueChangeByJs() {
    
    // Takes no callback, so it runs the shared removal action and cannot target one specific
    // listener.
    offBLECharacteristicValueChange()
}

/**
 * 在 App 内部调用使用
 */
fun onBluetoothDeviceFoundByJs(callback: UTSCallback) {
    onBluetoothDeviceFound(
        { res: OnBluetoothDeviceFoundListenerResult -> callback.invoke(res); });
}

/**
 * 在 App 内部调用使用
 */
fun offBluetoothDeviceFoundByJs() {
    
    offBluetoothDeviceFound()
}

/**
 * 在 App 内部调用使用
 */
fun onBluetoothAdapterStateChangeByJs(callback: UTSCallback) {
    onBluetoothAdapterStateChange(
        { result: OnBluetoothAdapterStateChangeListenerResult -> callback.invoke(result); });
}

/**
 * 在 App 内部调用使用
 */
fun offBluetoothAdapterStateChangeByJs() {
    
    // Like the other parameterless off functions, this runs its shared action asynchronously on
    // the main thread.
    offBluetoothAdapterStateChange()
}
//#endregion
