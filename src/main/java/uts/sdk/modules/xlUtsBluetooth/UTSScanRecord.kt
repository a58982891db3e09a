/*
 * Parses raw BLE advertising bytes into manufacturer data, service UUIDs, a device name and
 * service data, and holds them behind plain getters. parseFromBytes walks the bytes once and fills
 * four local collections. It builds the record only if every structure fits inside the input; any
 * read past the end stops the walk and returns null.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray

/**
 * 原始广播数据的解析结果：厂商数据（以厂商 id 为键）、服务 UUID、设备名称和服务数据
 */
open class UTSScanRecord(
    private val manufacturerSpecificData: Map<Number, UTSArray<Number>>,
    private val serviceUuids: UTSArray<String>,
    private val deviceName: String,
    private val serviceData: Map<String, UTSArray<Number>>
) {
    fun getManufacturerSpecificData(): Map<Number, UTSArray<Number>> = manufacturerSpecificData

    fun getServiceUuids(): UTSArray<String> = serviceUuids

    fun getDeviceName(): String = deviceName

    fun getServiceData(): Map<String, UTSArray<Number>> = serviceData

    companion object {
        /**
         * 依次读取 (长度, 类型, 值) 结构，长度为 0 时结束；结构越界时不是有效的广播数据，返回 null
         */
        fun parseFromBytes(bytes: UTSArray<Number>): UTSScanRecord? {
            val manufacturerSpecificData = Map<Number, UTSArray<Number>>()
            val serviceUuids = UTSArray<String>()
            var deviceName = ""
            val serviceData = Map<String, UTSArray<Number>>()
            var position = 0
            try {
                while (position < bytes.size) {
                    // The length byte counts the type byte plus the data, so a structure starting
                    // with length 5 has four data bytes. Masking with 0xFF turns signed values
                    // such as -1 into 255.
                    val length = bytes[position++].toInt() and 0xFF
                    if (length == 0) {
                        break
                    }
                    val type = bytes[position++].toInt() and 0xFF
                    // If the length runs past the input, subList throws, the catch below takes it,
                    // and the whole parse returns null.
                    val data = slice(bytes, position, length - 1)
                    when (type) {
                        // 16、32、128 位服务 UUID（不完整或完整列表）
                        0x02, 0x03 -> addServiceUuids(serviceUuids, data, UUID_BYTES_16_BIT.toInt())
                        0x04, 0x05 -> addServiceUuids(serviceUuids, data, UUID_BYTES_32_BIT.toInt())
                        0x06, 0x07 -> addServiceUuids(serviceUuids, data, UUID_BYTES_128_BIT.toInt())
                        // 缩短的或完整的设备名称
                        0x08, 0x09 -> deviceName = utf8BytesToString(data)
                        // 16、32、128 位 UUID 的服务数据：UUID 在前，其后是数据
                        0x16, 0x20, 0x21 -> {
                            val uuidLength = if (type == 0x16) UUID_BYTES_16_BIT.toInt() else if (type == 0x20) UUID_BYTES_32_BIT.toInt() else UUID_BYTES_128_BIT.toInt()
                            // The first uuidLength bytes name the service and the rest are its
                            // data. A repeated UUID replaces the earlier entry.
                            serviceData.set(parseUuidBytes(slice(data, 0, uuidLength)), slice(data, uuidLength, data.size - uuidLength))
                        }
                        // 厂商数据：前两个字节是小端序的厂商 id
                        0xFF -> {
                            // The company id is little-endian: data starting 0x34, 0x12 gives
                            // 0x1234, and the payload is the bytes after those two. Fewer than two
                            // data bytes throws, which makes the whole parse null.
                            val companyId = ((data[1].toInt() and 0xFF) shl 8) + (data[0].toInt() and 0xFF)
                            manufacturerSpecificData.set(companyId, slice(data, 2, data.size - 2))
                        }
                    }
                    // The data is skipped whether or not the type was recognised, so unknown types
                    // are passed over.
                    position += length - 1
                }
            } catch (e: IndexOutOfBoundsException) {
                return null
            }
            return UTSScanRecord(manufacturerSpecificData, serviceUuids, deviceName, serviceData)
        }

        private fun slice(bytes: UTSArray<Number>, start: Int, count: Int): UTSArray<Number> =
            UTSArray.fromNative(bytes.subList(start, start + count))

        /**
         * Cuts the data into uuidLength-sized pieces, in order. If the data length is not a
         * multiple of uuidLength, the last piece overruns and the whole parse returns null.
         */
        private fun addServiceUuids(serviceUuids: UTSArray<String>, data: UTSArray<Number>, uuidLength: Int) {
            var start = 0
            while (start < data.size) {
                serviceUuids.push(parseUuidBytes(slice(data, start, uuidLength)))
                start += uuidLength
            }
        }
    }
}
