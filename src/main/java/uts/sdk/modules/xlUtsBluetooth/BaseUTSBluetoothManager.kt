/*
 * Keeps the bookkeeping for a Bluetooth Low Energy manager: pending connect, disconnect and write
 * calls, discovered devices, services, characteristics, timers and user listeners, held in maps
 * keyed by device ID or by joined device-service-characteristic strings. Subclasses store a call's
 * options with the put methods and later report the outcome through the callWhen methods, which
 * invoke every stored callback for that device. releaseConnectionByDeviceId is the shared
 * teardown: it drops a device's records by key prefix and fails any write still waiting. Found
 * devices gather in a set and reach the found-listener either at once or on an interval timer.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.and
import io.dcloud.uts.clearInterval
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.delete
import io.dcloud.uts.setInterval
import io.dcloud.uts.setTimeout
import io.dcloud.uts.toString
import io.dcloud.uts.toUpperCase
import io.dcloud.uts.utsArrayOf

import java.util.LinkedHashSet

/**
 * State lives in open or private Map fields, and each method touches it directly, so subclasses
 * share one instance's maps; nothing here guards them against calls from several threads at once.
 */
open class BaseUTSBluetoothManager {

	// 特征值变化回调
	protected open var mOnBLECharacteristicValueChangeCallback: ((result: OnBLECharacteristicValueChangeListenerResult) -> Unit)? = null
	// 蓝牙适配器状态改变回调
	protected open var mOnBluetoothAdapterStateChangeCallback: ((result: OnBluetoothAdapterStateChangeListenerResult) -> Unit)? = null
	// 扫描时发现的设备回调
	protected open var mOnBluetoothDeviceFoundCallback: ((result: OnBluetoothDeviceFoundListenerResult) -> Unit)? = null
	/**
	 * 	待通知的已发现或更新的设备集合
	 *
	 *	元素: deviceId
	 */
	protected open var mFoundOrUpdatedDevices: LinkedHashSet<String> = LinkedHashSet<String>()
	// 存储所有已发现设备的信息
	protected open var mDiscoveredDeviceInfos: Map<String, BlueToothDevice> = Map()
	// 所有已发现的蓝牙服务
	protected open var mBLEDiscoveredServices: Map<String, UTSArray<BLEService>> = Map()
	// 每个服务下的 Characteristic
	protected open var mBLEDeviceCharacteristics: Map<String, UTSArray<BLECharacteristic>> = Map()
	// 连接状态改变回调
	protected open var mOnBLEConnectionStateChangeCallback: LinkedHashSet<((result: OnBLEConnectionStateChangeListenerResult) -> Unit)> = LinkedHashSet()
	// MTU 更新回调
	protected open var mOnBLEMTUChangeCallback: LinkedHashSet<((result: OnBLEMTUChangeListenerResult) -> Unit)> = LinkedHashSet()
	// 当通过 onBLEConnectionStateChange 监听连接状态变化时，用于记录监听ID和回调的映射表
	protected open var mOnBLEConnectionStateChangeCallbackMap: Map<Number, ((result: OnBLEConnectionStateChangeListenerResult) -> Unit)> = Map()
	// 当通过 onBLEMTUChange 监听MTU变化时，用于记录监听ID和回调的映射表
	protected open var mOnBLEMTUChangeCallbackMap: Map<Number, ((result: OnBLEMTUChangeListenerResult) -> Unit)> = Map()
	// 存储需要在连接后通知的调用，通知后即移除
	protected open var mCreateBLEConnectionOptions: Map<String, UTSArray<CreateBLEConnectionOptions>> = Map()
	// 存储需要在断开连接后通知的调用
	private var mCloseBLEConnectionOptions: Map<String, UTSArray<CloseBLEConnectionOptions>> = Map()
	// 存储需要在写入值成功后通知的调用，用于保证每次写入只会回调一次
	protected open var mWriteBLECharacteristicValueOptions: Map<String, UTSArray<WriteBLECharacteristicValueOptions>> = Map()
	// 存储连续写入多个值的信息
	protected open var mBatchWriteBLECharacteristicValueOptions: Map<String, BatchWriteBLECharacteristicValueOptions> = Map()
	// 存储连续写入时每一次发送的数据开始位置
	protected open var mPacketSpiltSendPosition: Map<String, Number> = Map()
	// 找到设备后定时更新的定时器id
	protected open var deviceFoundIntervalId: Number = -1
	// 创建连接时设备的超时定时器
	protected open var mCreateBLEConnectionTimeout: Map<String, UTSArray<Number>> = Map()

	/**
	 * 保存要释放连接的调用参数
	 */
	protected open fun putCloseBLEConnectionOptions (options: CloseBLEConnectionOptions) {
		// The key is stored uppercased, so the callWhenCloseBLEConnection methods, which look up
		// the ID exactly as passed, find these entries only when given the uppercased form.
		val deviceId = options.deviceId.toUpperCase()
		// Several close calls for the same device append to one array, so a single success or
		// failure later answers all of them.
		val optionsArr: UTSArray<CloseBLEConnectionOptions> = if (!mCloseBLEConnectionOptions.has(deviceId)) {
			UTSArray<CloseBLEConnectionOptions>()
		} else {
			mCloseBLEConnectionOptions.get(deviceId)!!
		}
		optionsArr.push(options)
		mCloseBLEConnectionOptions.set(deviceId, optionsArr)
	}

	/**
	 * 断开连接成功的通知（将触发断开连接成功的数组中所有成功回调）
	 * @param {String} deviceId 要断开连接的设备ID
	 */
	protected open fun callWhenCloseBLEConnectionSuccess (deviceId: String) {
		if (!mCloseBLEConnectionOptions.has(deviceId)) {
			return
		}
		// The array is taken out before releaseConnectionByDeviceId deletes this map entry; the
		// loop below still has it, and a second report for the same device then returns early at
		// the has check.
		val optionsArr = mCloseBLEConnectionOptions.get(deviceId)!!
		// 释放该设备的连接资源
		this.releaseConnectionByDeviceId(deviceId)
		// One result object is shared by every waiting caller.
		val successResult: ApiCommonResult = ApiCommonResult(0, "closeBLEConnection:ok")
		for (options in optionsArr) {
			// Each caller is wrapped on its own, so one callback that throws is logged and the
			// remaining callers are still notified.
			try {
				options.success?.invoke(successResult)
				options.complete?.invoke(successResult)
			} catch(e: Throwable) {
				console.error("\u5728\u901a\u77e5\u5173\u95ed\u94fe\u63a5\u6210\u529f\u65f6\u51fa\u73b0\u5f02\u5e38", e, " at uni_modules/xl-uts-bluetooth/utssdk/BaseUTSBluetoothManager.uts:117")
			}
		}
	}

	/**
	 * 断开连接失败的通知（将触发断开连接失败的数组中所有失败回调）
	 * @param {String} deviceId 要断开连接的设备ID
	 * @param {String} errMsg 错误描述
	 */
	open fun callWhenCloseBLEConnectionFail (deviceId: String, errMsg: String) {
		if (!mCloseBLEConnectionOptions.has(deviceId)) {
			return
		}
		// As in the success path, the array is read before the release removes the entry, so each
		// stored caller gets exactly one failure.
		val optionsArr = mCloseBLEConnectionOptions.get(deviceId)!!
		// 释放该设备的连接资源
		this.releaseConnectionByDeviceId(deviceId)
		for (options in optionsArr) {
			try {
				// Fails with code 10008 and an errMsg of the form "closeBLEConnection:fail "
				// followed by errMsg.
				apiFailedAndComplete("closeBLEConnection", 10008, errMsg, options.fail, options.complete)
			} catch(e: Throwable) {
				console.error("\u5728\u901a\u77e5\u5173\u95ed\u94fe\u63a5\u5931\u8d25\u65f6\u51fa\u73b0\u5f02\u5e38", e, " at uni_modules/xl-uts-bluetooth/utssdk/BaseUTSBluetoothManager.uts:135")
			}
		}
	}

	/**
	 * 保存要创建链接的调用参数，用于判断是否是首次调用
	 */
	protected open fun putCreateBLEConnectionOptions (options: CreateBLEConnectionOptions) {
		// Uppercased like the close options; the has check in isFirstCreateBLEConnection must be
		// given the same uppercased ID.
		val deviceId = options.deviceId.toUpperCase()
		val optionsArr: UTSArray<CreateBLEConnectionOptions> = if (!mCreateBLEConnectionOptions.has(deviceId)) {
			UTSArray<CreateBLEConnectionOptions>()
		} else {
			mCreateBLEConnectionOptions.get(deviceId)!!
		}
		optionsArr.push(options)
		mCreateBLEConnectionOptions.set(deviceId, optionsArr)
	}

	/**
	 * 判断该设备是否第一次创建连接
	 */
	protected open fun isFirstCreateBLEConnection (deviceId: String): Boolean {
		// Returns true when no connect call is pending for this device, so it has to be asked
		// before putCreateBLEConnectionOptions adds the current call; after a success or failure
		// clears the entry it is true again.
		return !mCreateBLEConnectionOptions.has(deviceId)
	}

	/**
	 * 创建连接成功的通知（将触发创建连接数组中所有成功回调）
	 * @param {String} deviceId 要创建连接的设备ID
	 */
	protected open fun callWhenCreateBLEConnectionSuccess (deviceId: String) {
		if (!mCreateBLEConnectionOptions.has(deviceId)) {
			return
		}
		val optionsArr = mCreateBLEConnectionOptions.get(deviceId)!!
		// The entry is deleted before the callbacks run, so a callback that starts a new
		// connection for the same device is treated as a first call. The timeout timers are not
		// stopped here.
		mCreateBLEConnectionOptions.delete(deviceId)
		val successResult: ApiCommonResult = ApiCommonResult(0, "createBLEConnection:ok")
		for (options in optionsArr) {
			try {
				options.success?.invoke(successResult)
				options.complete?.invoke(successResult)
			} catch(e: Throwable) {
				console.error("\u5728\u901a\u77e5\u521b\u5efa\u94fe\u63a5\u5b8c\u6210\u65f6\u51fa\u73b0\u5f02\u5e38", e, " at uni_modules/xl-uts-bluetooth/utssdk/BaseUTSBluetoothManager.uts:197")
			}
		}
	}

	/**
	 * 创建连接失败的通知（将触发创建连接数组中所有失败回调）
	 * @param {String} deviceId 要创建连接的设备ID
	 * @param {Number} errCode 错误码
	 * @param {String} errMsg 错误信息
	 */
	open fun callWhenCreateBLEConnectionFail (deviceId: String, errCode: Number, errMsg: String) {
		if (!mCreateBLEConnectionOptions.has(deviceId)) {
			return
		}
		val optionsArr = mCreateBLEConnectionOptions.get(deviceId)!!
		// 释放该设备的连接资源
		this.releaseConnectionByDeviceId(deviceId)
		for (options in optionsArr) {
			try {
				// errCode is passed through unchanged, so a timeout and a link error can report
				// different codes under the same "createBLEConnection:fail" prefix.
				apiFailedAndComplete("createBLEConnection", errCode, errMsg, options.fail, options.complete)
			} catch(e: Throwable) {
				console.error("\u5728\u901a\u77e5\u521b\u5efa\u94fe\u63a5\u5931\u8d25\u65f6\u51fa\u73b0\u5f02\u5e38", e, " at uni_modules/xl-uts-bluetooth/utssdk/BaseUTSBluetoothManager.uts:217")
			}
		}
	}

	/**
	 * 以队列的形式保存写入特征值的参数
	 */
	protected open fun putWriteBLECharacteristicValueOptions (optionsKey: String, options: WriteBLECharacteristicValueOptions) {
		// Each key holds a first-in first-out queue, so the oldest write to a characteristic is
		// the one answered by the next confirmation.
		if (mWriteBLECharacteristicValueOptions.has(optionsKey)) {
			val queue: UTSArray<WriteBLECharacteristicValueOptions> = mWriteBLECharacteristicValueOptions.get(optionsKey)!!
			queue.push(options)
			mWriteBLECharacteristicValueOptions.set(optionsKey, queue)
		} else {
			// A fresh one-element array starts the queue for a key not seen before.
			val queue: UTSArray<WriteBLECharacteristicValueOptions> = utsArrayOf(options)
			mWriteBLECharacteristicValueOptions.set(optionsKey, queue)
		}
	}

	/**
	 * 通过队列的形式获取调用参数
	 */
	protected open fun getWriteBLECharacteristicValueOptions (optionsKey: String): WriteBLECharacteristicValueOptions? {
		if (!mWriteBLECharacteristicValueOptions.has(optionsKey)) {
			return null
		}
		val queue = mWriteBLECharacteristicValueOptions.get(optionsKey)
		// Covers a key that exists but maps to null; the stale key is removed so the next has
		// check is false.
		if (queue == null) {
			mWriteBLECharacteristicValueOptions.delete(optionsKey)
			return null
		}
		// splice(0, 1) removes and returns the head of the queue, the oldest stored write.
		val options: WriteBLECharacteristicValueOptions = queue.splice(0, 1)[0]
		// An emptied queue is deleted so that has() false always means no writes are waiting for
		// that key.
		if (queue.length == 0) {
			mWriteBLECharacteristicValueOptions.delete(optionsKey)
		} else {
			// 队列中还有剩余参数，保存更新后的队列
			mWriteBLECharacteristicValueOptions.set(optionsKey, queue)
		}
		return options
	}

	/**
	 * 通知所有发现或更新的设备
	 */
	protected open fun onNotifyAllFoundOrUpdatedByList () {
		// The set keeps insertion order, so devices are reported in the order they were first
		// marked since the last flush.
		val devices: UTSArray<BlueToothDevice> = UTSArray<BlueToothDevice>()
		for (deviceId in mFoundOrUpdatedDevices) {
			// IDs without stored info are skipped instead of producing a null entry.
			if (mDiscoveredDeviceInfos.has(deviceId)) {
				devices.add(mDiscoveredDeviceInfos.get(deviceId)!!)
			}
		}
		// The listener is not called with an empty list.
		if (devices.length > 0) {
			if (mOnBluetoothDeviceFoundCallback != null) {
				mOnBluetoothDeviceFoundCallback!!.invoke(OnBluetoothDeviceFoundListenerResult(devices))
			}
		}
		// The pending set is cleared even when no listener is registered, so those updates are
		// dropped, not held for later.
		mFoundOrUpdatedDevices.clear()
	}

	/**
	 * 定时器通知所有发现或更新的设备
	 */
	protected open fun startPeriodicNotifyFoundOrUpdate (interval: Number) {
		// The returned timer ID is kept so stopPeriodicNotifyFoundOrUpdate can cancel it; with
		// interval 1000 the batch flushes about once per second.
		deviceFoundIntervalId = setInterval(fun(){
			this.onNotifyAllFoundOrUpdatedByList()
		}, interval.toInt())
	}

	/**
	 * 清除定时器
	 */
	protected open fun stopPeriodicNotifyFoundOrUpdate () {
		// -1 marks that no interval timer is stored.
		if (deviceFoundIntervalId != -1) {
			clearInterval(deviceFoundIntervalId)
			deviceFoundIntervalId = -1
		}
		// Pending devices are discarded rather than flushed, so updates since the last tick are
		// not reported.
		mFoundOrUpdatedDevices.clear()
	}

	/**
	 * 超过一段时间后，认为超时
	 * @param options 连接的配置
	 * @param onTimeout 超时回调
	 */
	protected open fun startConnectTimeoutTimer (options: CreateBLEConnectionOptions, onTimeout: (() -> Unit)?) {
		// A null or non-positive timeout starts no timer; with timeout 5000, onTimeout runs about
		// 5000 ms later unless stopConnectTimeoutTimer clears it first.
		if (options.timeout != null) {
			// 超时时间大于0
			if (options.timeout!! > 0) {
				// 获得存储的超时定时器
				// 如果之前已经有就继续使用
				val timeoutIds: UTSArray<Number> = if (mCreateBLEConnectionTimeout.has(options.deviceId)) {
					// Timers are keyed by deviceId exactly as given, not uppercased, so
					// stopConnectTimeoutTimer must get that same string.
					mCreateBLEConnectionTimeout.get(options.deviceId)!!
				} else {
					UTSArray<Number>()
				}
				// Each connect attempt adds its own timer ID, and stopConnectTimeoutTimer clears
				// all of them at once.
				timeoutIds.push(setTimeout(fun() {
					onTimeout?.invoke()
				}, options.timeout!!.toInt()))
				// 存储ID（可能出现一个设备同时开启多个连接）
				mCreateBLEConnectionTimeout.set(options.deviceId, timeoutIds)
			}
		}
	}

	/**
	 * 清除该设备的超时检测定时器
	 */
	protected open fun stopConnectTimeoutTimer (deviceId: String) {
		if (mCreateBLEConnectionTimeout.has(deviceId)) {
			val timeouts = mCreateBLEConnectionTimeout.get(deviceId)!!
			// The entry is removed before the timers are cleared, so a repeat call for the same
			// device does nothing.
			mCreateBLEConnectionTimeout.delete(deviceId)
			for (timeout in timeouts) {
				clearTimeout(timeout)
			}
		}
	}

	/**
	 * 通知扫描到的设备
	 * @param options 开启扫描的配置
	 * @param deviceId 设备ID
	 */
	protected open fun notifyDeviceFoundOrUpdated (options: StartBluetoothDevicesDiscoveryOptions, deviceId: String) {
		// The set ignores an ID already waiting, so a device seen repeatedly between flushes is
		// reported once with its latest stored info.
		mFoundOrUpdatedDevices.add(deviceId)
		// 如果不使用定时器更新通知，则立刻通知
		var triggerNotifyImmediately = true
		// Null interval or interval 0 means report at once; only interval > 0, such as 2000,
		// leaves the flush to the periodic timer.
		if (options.interval != null) {
			// 如果存在时间间隔刷新通知，停止一次性通知
			if (options.interval!! > 0) {
				triggerNotifyImmediately = false
			}
		}
		if (triggerNotifyImmediately) {
			this.onNotifyAllFoundOrUpdatedByList()
		}
	}

	/**
	 * 使用服务 UUID 拼接出该服务对应的 Key
	 * @param deviceId 设备ID
	 * @param service 服务 UUID
	 * @return {string} 该服务对应的 Key
	 */
	protected open fun getServiceOptionKeyFromString (deviceId: String, service: String): String {
		// For deviceId "ab" and service "fff0" this yields "AB-FFF0"; as every such key starts
		// with the device ID, releaseConnectionByDeviceId can find them by prefix.
		return "$deviceId-$service".toUpperCase()
	}

	/**
	 * 使用特征 UUID 拼接出该特征对应的 Key
	 * @param deviceId 设备ID
	 * @param service 服务 UUID
	 * @param characteristic 特征 UUID
	 * @return {string} 该特征对应的 Key
	 */
	protected open fun getCharacteristicOptionKeyFromString (deviceId: String, service: String, characteristic: String): String {
		// For "ab", "fff0", "fff1" this yields "AB-FFF0-FFF1", which begins with the matching
		// service key.
		return "$deviceId-$service-$characteristic".toUpperCase()
	}

	/**
	 * 传入 Bytes 数组，获得 16 进制字符串
	 * @param bytes Bytes数据
	 * @return {string} 16进制的字符串
	 */
	protected open fun bytes2Hex (bytes: UTSArray<Number>): String {
		// An empty array yields an empty string.
		var hexStr = ""
		for (n in bytes) {
			// Masking with 0xFF turns a signed byte into 0 to 255, so -1 becomes "ff";
			// toString(16) gives lowercase digits.
			var tmpHexStr = (n and 0xFF).toString(16)
			// Single digits get a leading zero so each byte is two characters; [10, -1] gives
			// "0aff".
			if (tmpHexStr.length == 1) {
				tmpHexStr = "0$tmpHexStr"
			}
			hexStr += tmpHexStr
		}
		return hexStr
	}

	/**
	 * 重置用户自定义的回调
	 */
	protected open fun resetUserCallbacks() {
		// Only the set-based listeners and single slots are cleared; listeners registered with a
		// callback ID in the two ID maps stay in place.
		mOnBLEConnectionStateChangeCallback.clear();
		mOnBLECharacteristicValueChangeCallback = null;
		mOnBluetoothAdapterStateChangeCallback = null;
		mOnBluetoothDeviceFoundCallback = null;
		mOnBLEMTUChangeCallback.clear();
	}

	/**
	 * 从 Map 中提取其 Key 列表
	 * @param mapRef 源 Map
	 * @return Key 列表
	 */
	protected open fun <K, V> getKeysFromMap(mapRef: Map<K, V>): UTSArray<K> {
		val result: UTSArray<K> = UTSArray<K>()
		// The forEach callback takes value first, then key.
		mapRef.forEach({ _: V, key: K ->
			result.add(key)
		})
		// Returns a separate array, so callers can delete from the map while looping over these
		// keys.
		return result
	}

	/**
	 * 尝试从 Map 中删除以某个字符串为 Key 开头的元素
	 * @param mapRef 要删除元素的 Map
	 * @param withString 开始字符串
	 * @return 操作后的 Map
	 */
	protected open fun <T> deleteIfKeyStartsWith(mapRef: Map<String, T>, withString: String): Map<String, T> {
		val deletes = getKeysFromMap<String, T>(mapRef)
		// Keys are copied first, so removing entries does not disturb the iteration; the same map
		// object is changed in place and returned.
		for (item in deletes) if (item.startsWith(withString)) mapRef.delete(item)
		return mapRef
	}

	/**
	 * API 调用失败的通知
	 * @param apiName API名称，将被插入到错误描述中，如写入失败时传入 write
	 * @param errCode 错误码
	 * @param errReason 错误描述
	 * @param fail API配置中的fail
	 * @param complete API配置中的complete
	 */
	protected open fun apiFailedAndComplete(apiName: String, errCode: Number, errReason: String, fail: ((res: UniError) -> Unit)?, complete: ((res: Any) -> Unit)?) {
		// fail and complete get the same object, whose errMsg reads, for example, "write:fail
		// timeout" for apiName "write" and reason "timeout".
		val res = BluetoothFail(errCode)
		// 描述中会插入 API 名称
		res.errMsg = "$apiName:fail $errReason"
		fail?.invoke(res)
		complete?.invoke(res)
	}

	/**
	 * 当API操作被之前断开连接打断时，调用这个方法
	 * @param apiName API名称
	 * @param fail API配置中的fail
	 * @param complete API配置中的complete
	 */
	protected open fun apiFailedWhenDisconnected(apiName: String, fail: ((res: UniError) -> Unit)?, complete: ((res: Any) -> Unit)?) {
		// Code 10006 is used for every operation cut off by a disconnect.
		this.apiFailedAndComplete(apiName, 10006, "task terminated due to device disconnection", fail, complete)
	}

	/**
	 * 根据设备ID处理连接断开后的资源处理
	 * @param deviceId 断开链接的设备ID
	 */
	open fun releaseConnectionByDeviceId (deviceId: String) {
		// 清除对应的蓝牙服务
		mBLEDiscoveredServices.delete(deviceId)
		// 清除对应的超时监听器
		this.stopConnectTimeoutTimer(deviceId)
		// 清除该设备的连接回调记录
		mCreateBLEConnectionOptions.delete(deviceId)
		// 清除该设备的断开回调记录
		mCloseBLEConnectionOptions.delete(deviceId)
		// 清除该设备下的所有 Characteristic
		val deleteCharacteristicKeys = this.getKeysFromMap<String, UTSArray<BLECharacteristic>>(mBLEDeviceCharacteristics)
		// Matches by prefix, so any key built by the two key helpers for this device is removed.
		for (key in deleteCharacteristicKeys) {
			if (key.startsWith(deviceId)) {
				mBLEDeviceCharacteristics.delete(key)
			}
		}
		// 清除该设备下的所有写入队列
		val deleteWriteOptionsKeys = this.getKeysFromMap<String, UTSArray<WriteBLECharacteristicValueOptions>>(mWriteBLECharacteristicValueOptions)
		// Every queued write under this device is answered with a fail and complete before its key
		// is deleted, so no caller waits forever.
		for (key in deleteWriteOptionsKeys) {
			if (key.startsWith(deviceId)) {
				// 依次通知写入特征值失败
				val options = mWriteBLECharacteristicValueOptions.get(key)
				if (options != null) {
					for (option in options) {
						this.apiFailedWhenDisconnected("writeBLECharacteristicValue", option.fail, option.complete)
					}
				}
				// 清除该设备的写入记录
				mWriteBLECharacteristicValueOptions.delete(key)
			}
		}
		// 中止指定设备连续写入多个值的操作
		val deleteBatchWriteOptionsKeys = this.getKeysFromMap<String, BatchWriteBLECharacteristicValueOptions>(mBatchWriteBLECharacteristicValueOptions)
		for (key in deleteBatchWriteOptionsKeys) {
			if (key.startsWith(deviceId)) {
				// The stored entry may be null, in which case null callbacks are passed and the
				// failure goes nowhere.
				val option = mBatchWriteBLECharacteristicValueOptions.get(key)
				apiFailedWhenDisconnected("batchWriteBLECharacteristicValue", option?.fail, option?.complete)
				// 清除该设备的批量写入记录
				mBatchWriteBLECharacteristicValueOptions.delete(key)
			}
		}
		// 删除临时发送位置记录
		val deletePositionKeys = this.getKeysFromMap<String, Number>(mPacketSpiltSendPosition)
		// Send positions share the same prefix-based keys, so they are removed with the batch they
		// belonged to.
		for (key in deletePositionKeys) {
			if (key.startsWith(deviceId)) {
				mPacketSpiltSendPosition.delete(key)
			}
		}
	}

	/**
	 * 释放蓝牙适配器的资源，例如之前的设备信息、服务信息等
	 */
	protected open fun releaseAdapterResource () {
		// 清除所有存储的数据
		mFoundOrUpdatedDevices.clear()
		// Found-device info is cleared here, not in the per-device release, so it outlives a
		// disconnect but not an adapter reset.
		mDiscoveredDeviceInfos.clear()
		mBLEDiscoveredServices.clear()
		mBLEDeviceCharacteristics.clear()
		mWriteBLECharacteristicValueOptions.clear()
		// Pending connect and close calls, timeout timers and send positions are not cleared by
		// this method.
		mBatchWriteBLECharacteristicValueOptions.clear()
	}

	/**
	 * 当搜索到新设备时触发的监听
	 */
	public open fun onBluetoothDeviceFound (callback: (result: OnBluetoothDeviceFoundListenerResult) -> Unit): Unit {
		// Only one found-listener is held; a new call replaces the old one.
		mOnBluetoothDeviceFoundCallback = callback
	}

	/**
	 * 移除搜索到新设备时触发的监听
	 */
	public open fun offBluetoothDeviceFound (): Unit {
		mOnBluetoothDeviceFoundCallback = null
	}

	/**
	 * 监听收到蓝牙设备的 notify 内容
	 */
	public open fun onBLECharacteristicValueChange (callback: (result: OnBLECharacteristicValueChangeListenerResult) -> Unit): Unit {
		// A single slot, replaced by each call and cleared by the off method.
		mOnBLECharacteristicValueChangeCallback = callback
	}

	/**
	 * 移除收到蓝牙设备的 notify 内容监听
	 */
	public open fun offBLECharacteristicValueChange (): Unit {
		mOnBLECharacteristicValueChangeCallback = null
	}

	/**
	 * 当蓝牙适配器状态变化时触发的监听
	 */
	public open fun onBluetoothAdapterStateChange (callback: (result: OnBluetoothAdapterStateChangeListenerResult) -> Unit): Unit {
		mOnBluetoothAdapterStateChangeCallback = callback
	}

	/**
	 * 移除蓝牙适配器状态变化监听
	 */
	public open fun offBluetoothAdapterStateChange (): Unit {
		mOnBluetoothAdapterStateChangeCallback = null
	}

	/**
	 * 监听低功耗蓝牙连接状态的变化，传入回调 ID 时可通过该 ID 移除监听
	 */
	public open fun onBLEConnectionStateChange (callback: (result: OnBLEConnectionStateChangeListenerResult) -> Unit, callbackId: Number? = null) {
		// Without an ID the callback goes into a set, so adding the same function object twice
		// keeps one copy; with an ID, a second call with the same ID replaces the earlier
		// callback.
		if (callbackId == null) {
			mOnBLEConnectionStateChangeCallback.add(callback)
		} else {
			mOnBLEConnectionStateChangeCallbackMap.set(callbackId, callback)
		}
	}

	/**
	 * 移除低功耗蓝牙连接状态变化的监听，未传入回调时移除所有监听
	 */
	public open fun offBLEConnectionStateChange (callback: ((result: OnBLEConnectionStateChangeListenerResult) -> Unit)?, callbackId: Number? = null) {
		// A null callback removes every listener, both the unnamed ones and those stored by ID.
		if (callback == null) {
			mOnBLEConnectionStateChangeCallback.clear()
			mOnBLEConnectionStateChangeCallbackMap.clear()
		} else if (callbackId == null) {
			mOnBLEConnectionStateChangeCallback.delete(callback)
		} else {
			// When an ID is given, the removal goes by ID alone and the callback passed is not
			// compared.
			mOnBLEConnectionStateChangeCallbackMap.delete(callbackId)
		}
	}

	/**
	 * 当MTU更新时触发的监听回调
	 */
	public open fun onBLEMTUChange (callback: (result: OnBLEMTUChangeListenerResult) -> Unit, callbackId: Number? = null) {
		// Same registration rules as onBLEConnectionStateChange: a set without an ID, an ID map
		// otherwise.
		if (callbackId == null) {
			mOnBLEMTUChangeCallback.add(callback)
		} else {
			mOnBLEMTUChangeCallbackMap.set(callbackId, callback)
		}
	}

	/**
	 * 移除监听MTU更新的回调，未传入回调时移除所有监听
	 */
	public open fun offBLEMTUChange (callback: ((result: OnBLEMTUChangeListenerResult) -> Unit)?, callbackId: Number? = null) {
		// Null clears both stores; otherwise removal goes by ID when given, else by the function
		// object.
		if (callback == null) {
			mOnBLEMTUChangeCallback.clear()
			mOnBLEMTUChangeCallbackMap.clear()
		} else {
			if (callbackId == null) {
				mOnBLEMTUChangeCallback.delete(callback)
			} else {
				mOnBLEMTUChangeCallbackMap.delete(callbackId)
			}
		}
	}

	/**
	 * 写入数据时发现前一个没有处理完而触发的回调
	 */
	protected open fun callWriteBusyError(apiName: String, fail: ((res: UniError) -> Unit)?, complete: ((res: Any) -> Unit)?) {
		// Uses the same 10008 code as other failures here, so only the errMsg text marks the busy
		// case.
		this.apiFailedAndComplete(apiName, 10008, "characteristic handler is busy", fail, complete)
	}

	/**
	 * 检测写操作是否正忙
	 * @param apiName API名称，将被插入到错误描述中，如写入失败时传入 write
	 * @param optionsKey 服务和特征对应的 Key
	 * @param fail 失败的回调
	 * @param complete 完成的回调
	 * @return true -> 检测到正忙
	 */
	protected open fun checkWriteBLECharacteristicValueBusy(apiName: String, optionsKey: String, fail: ((res: UniError) -> Unit)?, complete: ((res: Any) -> Unit)?): Boolean {
		// 查看对应服务和特征是否正在连续写入
		if (mBatchWriteBLECharacteristicValueOptions.has(optionsKey)) {
			// Only a running batch write counts as busy; single writes waiting in
			// mWriteBLECharacteristicValueOptions do not block this check.
			this.callWriteBusyError(apiName, fail, complete)
			return true
		} else {
			return false;
		}
	}

	/**
	 * 检测是否开启外围设备模式，开启时通知打开蓝牙适配器失败
	 */
	protected open fun checkOpenBluetoothAdapterIsPeripheralMode(options: OpenBluetoothAdapterOptions): Boolean {
		// On true the failure has already been sent, so the caller is expected to stop opening the
		// adapter.
		if (options.mode == "peripheral") {
			this.apiFailedAndComplete("openBluetoothAdapter", 10008, "plugin unsupport peripheral mode not yet", options.fail, options.complete);
			return true;
		}
		return false;
	}

	/**
	 * 通知所有连接状态变化的监听
	 */
	protected open fun callWhenBLEConnectionStateUpdate (deviceId: String, connected: Boolean) {
		// Listeners added without an ID are called first, in order of addition, then the ID-keyed
		// ones.
		for (item in mOnBLEConnectionStateChangeCallback) {
			try {
				// Each listener gets its own new result object, so one that changes its argument
				// does not affect the others.
				item.invoke(OnBLEConnectionStateChangeListenerResult(deviceId = deviceId, connected = connected))
			} catch (e: Throwable) {
				console.log("Error call on connection state changed", e, " at uni_modules/xl-uts-bluetooth/utssdk/BaseUTSBluetoothManager.uts:720")
			}
		}
		// An exception in one listener is only logged and the loop continues.
		for ((_, item) in mOnBLEConnectionStateChangeCallbackMap) {
			try {
				item.invoke(OnBLEConnectionStateChangeListenerResult(deviceId = deviceId, connected = connected))
			} catch (e: Throwable) {
				console.log("Error call on connection state changed", e, " at uni_modules/xl-uts-bluetooth/utssdk/BaseUTSBluetoothManager.uts:728")
			}
		}
	}

	/**
	 * 当蓝牙MTU更新时触发
	 */
	protected open fun callWhenBLEMTUUpdate (deviceId: String, mtu: Number) {
		// As with the connection-state notifier, one listener that throws does not stop the others.
		for (item in mOnBLEMTUChangeCallback) {
			try {
				// Listeners added without an ID run before the ones stored by callback ID.
				item.invoke(OnBLEMTUChangeListenerResult(deviceId = deviceId, mtu = mtu))
			} catch (e: Throwable) {
				console.log("Error call on MTU changed", e)
			}
		}
		for ((_, item) in mOnBLEMTUChangeCallbackMap) {
			try {
				item.invoke(OnBLEMTUChangeListenerResult(deviceId = deviceId, mtu = mtu))
			} catch (e: Throwable) {
				console.log("Error call on MTU changed", e)
			}
		}
	}
}
