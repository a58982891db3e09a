/*
 * Robolectric tests that drive the Bluetooth module through its script-facing ByJs functions
 * against the simulated peripherals set up by Host, and check the JSON each callback receives.
 * Effects that pass through the main looper appear only once host.idle advances it. Calls issued
 * before one idle therefore run together, and timeouts and interval reports are reached by idling
 * a set number of milliseconds. The helpers follow the usual order: open the adapter, discover,
 * connect, then let the peripheral answer.
 */
package com.prilania.bike

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.prilania.bike.Host.Companion.BIKE
import com.prilania.bike.Host.Companion.CHARACTERISTIC
import com.prilania.bike.Host.Companion.SERVICE
import com.prilania.bike.Host.Companion.SILENT
import com.prilania.bike.Host.Page
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.utsArrayOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.xlUtsBluetooth.*
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    /**
     * Each test gets a new Host, whose constructor installs a fresh module manager, a new activity
     * and the two advertised peripherals.
     */
    private val host = Host()

    private fun assertHas(page: Page, vararg parts: String) {
        // Checks only the most recent answer. The emptiness check keeps last from throwing, so a
        // failure shows the whole answer list instead.
        for (part in parts) assertTrue("${page.answers} should hold $part", page.answers.isNotEmpty() && page.last.contains(part))
    }

    private fun open() {
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject())
        host.idle()
    }

    /**
     * Scans only for SERVICE. Leaving interval and allowDuplicates null takes the module's
     * defaults, which the tests expect to report each device once and at once.
     */
    private fun discover(interval: Number? = null, allowDuplicates: Boolean? = null) {
        startBluetoothDevicesDiscoveryByJs(StartBluetoothDevicesDiscoveryOptionsJSONObject().apply {
            services = utsArrayOf(SERVICE); this.interval = interval; allowDuplicatesKey = allowDuplicates
        })
        host.idle()
    }

    /**
     * The same page takes success and fail, so its answers show whichever came. The connection
     * completes only after host.answerConnection.
     */
    private fun connect(id: String = BIKE, timeoutMillis: Number? = null): Page {
        val page = Page("createBLEConnection")
        createBLEConnectionByJs(CreateBLEConnectionOptionsJSONObject().apply { deviceId = id; timeout = timeoutMillis; success = page; fail = page })
        host.idle()
        return page
    }

    /**
     * This is the full path to a connected bike. answerConnection also offers the service and
     * allows notification, so later calls can find SERVICE and CHARACTERISTIC.
     */
    private fun connected() {
        open()
        discover()
        connect()
        host.answerConnection()
    }

    /**
     * A null batchSize means a single write; otherwise the bytes go as a batch in fragments of
     * batchSize. Nothing idles here, so a test can start a second write before the first is
     * confirmed, and it must idle itself to get an answer.
     */
    private fun write(bytes: List<Number>, batchSize: Number? = null, characteristicId: String = CHARACTERISTIC): Page {
        val page = Page("write")
        if (batchSize == null) {
            writeBLECharacteristicValueByJs(WriteBLECharacteristicValueOptionsJSONObject().apply {
                deviceId = BIKE; serviceId = SERVICE; this.characteristicId = characteristicId; value = UTSArray.fromNative(bytes); success = page; fail = page
            })
        } else {
            batchWriteBLECharacteristicValueByJs(BatchWriteBLECharacteristicValueOptionsJSONObject().apply {
                deviceId = BIKE; serviceId = SERVICE; this.characteristicId = characteristicId; value = UTSArray.fromNative(bytes); size = batchSize; success = page; fail = page
            })
        }
        return page
    }

    /**
     * The broadcast goes out through the app context, and idling delivers it to registered
     * receivers.
     */
    private fun broadcastAdapterState(state: Int) {
        host.context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        host.idle()
    }

    @Test
    fun openBluetoothAdapterOpensAndRefusesPeripheralModeAndMissingPermissions() {
        // Both open calls run within the same idle. The peripheral one must fail with 10008 while
        // the plain one succeeds.
        val opened = Page("open")
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { success = opened; complete = Page("complete") })
        val peripheral = Page("peripheral")
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { mode = "peripheral"; fail = peripheral })
        host.idle()
        assertEquals("""{"errCode":0,"errMsg":"openBluetoothAdapter:ok"}""", opened.last)
        assertHas(peripheral, "\"errCode\":10008", "peripheral mode")

        val refused = Page("refused")
        // A second Host replaces the module manager and the current activity and denies the
        // permissions. The old host field still idles the same main looper.
        Host(grantPermissions = false)
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { success = refused; fail = refused })
        host.idle()
        assertHas(refused, "\"errCode\":10008", "openBluetoothAdapter:fail on unauthorized")

        // A page whose success handler fails with an error that has no message still hears of it.
        val failed = Page("failed")
        // Brings back granted permissions and a fresh manager for the last case.
        Host()
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply {
            success = object : UTSCallback() { override fun invoke(vararg args: Any?): Any? = throw NullPointerException() }; fail = failed
        })
        host.idle()
        assertHas(failed, "\"errCode\":10008", "openBluetoothAdapter:fail")
    }

    @Test
    fun adapterChecksReportTheFirstFault() {
        // Before any open, the state query must fail with 10000.
        val state = Page("state")
        getBluetoothAdapterStateByJs(GetBluetoothAdapterStateOptionsJSONObject().apply { fail = state })
        host.idle()
        assertHas(state, "\"errCode\":10000")

        shadowOf(host.adapter).setEnabled(false)
        val off = Page("off")
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { fail = off })
        host.idle()
        assertHas(off, "\"errCode\":10001")

        // With BLE unsupported, the bogus id still yields 10009, so the feature check must come
        // before any check of the id.
        shadowOf(host.context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        val noFeature = Page("noFeature")
        createBLEConnectionByJs(CreateBLEConnectionOptionsJSONObject().apply { deviceId = "nonsense"; fail = noFeature })
        host.idle()
        assertHas(noFeature, "\"errCode\":10009")
    }

    @Test
    fun adapterStateChangesReachTheListenerUntilItIsRemoved() {
        open()
        val state = Page("state")
        getBluetoothAdapterStateByJs(GetBluetoothAdapterStateOptionsJSONObject().apply { success = state })
        val changes = Page("changes")
        onBluetoothAdapterStateChangeByJs(changes)
        host.idle()
        assertHas(state, "\"discovering\":false", "\"available\":true")

        // The enabled flag is set before each broadcast so that available matches the state being
        // sent. Only OFF and ON are expected to reach the listener; the two turning states add
        // nothing.
        shadowOf(host.adapter).setEnabled(false)
        broadcastAdapterState(BluetoothAdapter.STATE_TURNING_OFF)
        broadcastAdapterState(BluetoothAdapter.STATE_OFF)
        shadowOf(host.adapter).setEnabled(true)
        broadcastAdapterState(BluetoothAdapter.STATE_TURNING_ON)
        broadcastAdapterState(BluetoothAdapter.STATE_ON)
        assertEquals(listOf("""{"available":false,"discovering":false}""", """{"available":true,"discovering":false}"""), changes.answers)

        offBluetoothAdapterStateChangeByJs()
        host.idle()
        // After the listener is removed, a further broadcast leaves the count at two.
        broadcastAdapterState(BluetoothAdapter.STATE_ON)
        assertEquals(2, changes.answers.size)
    }

    @Test
    fun adapterTurningOffReleasesItsConnections() {
        connected()
        // Turning off is enough, without STATE_OFF, to drop the connection: the service query then
        // fails with 10006, as it does for an unconnected device.
        broadcastAdapterState(BluetoothAdapter.STATE_TURNING_OFF)
        val services = Page("services")
        getBLEDeviceServicesByJs(GetBLEDeviceServicesOptionsJSONObject().apply { deviceId = BIKE; fail = services })
        host.idle()
        assertHas(services, "\"errCode\":10006")
    }

    @Test
    fun discoveryReportsDevicesInBatchesAndListsThem() {
        open()
        val found = Page("found")
        onBluetoothDeviceFoundByJs(found)
        // With an interval and duplicates allowed, finds are gathered and reported together.
        // Nothing arrives before 500 ms, then one answer holds both devices.
        discover(interval = 500, allowDuplicates = true)
        assertTrue(found.answers.isEmpty())
        host.idle(500)
        assertHas(found, BIKE, SILENT, "\"localName\":\"Bike\"", "\"RSSI\":-60", "\"advertisData\":[1,2]",
            "\"advertisServiceUUIDs\":[\"0000180d-0000-1000-8000-00805f9b34fb\"]", "\"serviceData\":{\"0000180d-0000-1000-8000-00805f9b34fb\":[42,7]}")
        // Only the bike advertises again, at -40. The next interval reports just the bike, so the
        // second answer lacks SILENT.
        host.advertise(-40)
        host.idle(500)
        assertEquals(2, found.answers.size)
        assertHas(found, "\"RSSI\":-40")
        assertFalse(found.last.contains(SILENT))

        val devices = Page("devices")
        getBluetoothDevicesByJs(GetBluetoothDevicesOptionsJSONObject().apply { success = devices })
        val state = Page("state")
        // After discovery stops, the next state query must show discovering false.
        stopBluetoothDevicesDiscoveryByJs(StopBluetoothDevicesDiscoveryOptionsJSONObject())
        getBluetoothAdapterStateByJs(GetBluetoothAdapterStateOptionsJSONObject().apply { success = state })
        host.idle()
        assertHas(devices, BIKE, SILENT, "getBluetoothDevices:ok")
        assertHas(state, "\"discovering\":false")
    }

    @Test
    fun withoutDuplicatesEachDeviceIsReportedOnceAndAtOnce() {
        open()
        val found = Page("found")
        onBluetoothDeviceFoundByJs(found)
        discover()
        // discover already idled, so each device was reported in its own answer straight away. A
        // repeat advertisement adds none.
        assertEquals(2, found.answers.size)
        host.advertise(-40)
        host.idle()
        assertEquals(2, found.answers.size)
    }

    @Test
    fun createBLEConnectionConnectsAndReportsTheState() {
        open()
        discover()
        val states = Page("states")
        // Registering the same callback twice must still report each change once, as the single
        // entry in states shows.
        onBLEConnectionStateChangeUTSCallbackByJs(states)
        onBLEConnectionStateChangeUTSCallbackByJs(states)
        val created = connect(timeoutMillis = 3000)
        host.answerConnection()
        // Idling past the 3000 ms timeout after a successful connection must not add a timeout
        // failure to created.
        host.idle(3000)
        assertEquals(listOf("""{"errCode":0,"errMsg":"createBLEConnection:ok"}"""), created.answers)
        assertEquals(listOf("""{"deviceId":"$BIKE","connected":true}"""), states.answers)
        // Connecting again to a device that is already connected must fail with -1.
        assertHas(connect(), "\"errCode\":-1")

        val closed = Page("closed")
        closeBLEConnectionByJs(CloseBLEConnectionOptionsJSONObject().apply { deviceId = BIKE; success = closed })
        host.idle()
        host.answerDisconnection()
        assertHas(closed, "closeBLEConnection:ok")
        // The last report the listener hears must be the disconnection.
        assertEquals("""{"deviceId":"$BIKE","connected":false}""", states.last)

        offBLEConnectionStateChangeUTSCallbackByJs(states)
        host.idle()
        // With the listener removed, a reconnection leaves states at two entries.
        connect()
        host.answerConnection()
        assertEquals(2, states.answers.size)
    }

    @Test
    fun createBLEConnectionFailsOnTimeoutMalformedAndUnknownIds() {
        open()
        discover()
        // SILENT never gets answerConnection, so only the 1000 ms timeout can end the attempt:
        // nothing at 999 ms, and the 10012 failure at exactly 1000.
        val silent = connect(SILENT, 1000)
        host.idle(999)
        assertTrue(silent.answers.isEmpty())
        host.idle(1)
        assertHas(silent, "\"errCode\":10012", "createBLEConnection:fail timeout")
        // An id with five parts must fail as malformed with 10013. A well-formed id that was never
        // discovered must fail with 10002.
        assertHas(connect("AA:BB:CC:DD:EE"), "\"errCode\":10013")
        assertHas(connect("AA:BB:CC:DD:EE:99"), "\"errCode\":10002")
        val notConnected = Page("close")
        // SILENT never connected, so closing it fails with 10006.
        closeBLEConnectionByJs(CloseBLEConnectionOptionsJSONObject().apply { deviceId = SILENT; fail = notConnected })
        host.idle()
        assertHas(notConnected, "\"errCode\":10006")
    }

    @Test
    fun servicesAndCharacteristicsAreListedWithTheirProperties() {
        connected()
        val services = Page("services")
        getBLEDeviceServicesByJs(GetBLEDeviceServicesOptionsJSONObject().apply { deviceId = BIKE; success = services })
        val characteristics = Page("characteristics")
        getBLEDeviceCharacteristicsByJs(GetBLEDeviceCharacteristicsOptionsJSONObject().apply { deviceId = BIKE; serviceId = SERVICE; success = characteristics })
        // All three queries run in one idle. 180F is not offered by the peripheral, so the query
        // must fail with 10004.
        val unknown = Page("unknown")
        getBLEDeviceCharacteristicsByJs(GetBLEDeviceCharacteristicsOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = "0000180F-0000-1000-8000-00805F9B34FB"; fail = unknown
        })
        host.idle()
        assertEquals("""{"errMsg":"getBLEDeviceServices:ok","services":[{"uuid":"$SERVICE","isPrimary":true}]}""", services.last)
        // The characteristic was built with read, write and notify. These must come out as the
        // flags shown, with writeDefault true and indicate and writeNoResponse false.
        assertHas(characteristics, "\"uuid\":\"$CHARACTERISTIC\"",
            """"properties":{"read":true,"write":true,"notify":true,"indicate":false,"writeNoResponse":false,"writeDefault":true}""")
        assertHas(unknown, "\"errCode\":10004")
    }

    @Test
    fun notificationsAndReadsReachTheValueListener() {
        connected()
        val values = Page("values")
        onBLECharacteristicValueChangeByJs(values)
        val notifying = Page("notify")
        notifyBLECharacteristicValueChangeByJs(NotifyBLECharacteristicValueChangeOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = CHARACTERISTIC; state = true; type = "notification"; success = notifying
        })
        host.idle()
        assertHas(notifying, "notifyBLECharacteristicValueChange:ok")
        // Enabling notification must write ENABLE_NOTIFICATION_VALUE into the client configuration
        // descriptor.
        val clientConfig = host.characteristic.getDescriptor(UUID.fromString(Host.CLIENT_CONFIG))
        assertTrue(clientConfig.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
        // host.notify calls the gatt callback directly, so the value reaches the listener without
        // any posted confirmation.
        host.notify(byteArrayOf(6, 72))
        assertEquals("""{"deviceId":"$BIKE","serviceId":"$SERVICE","characteristicId":"$CHARACTERISTIC","value":[6,72]}""", values.last)

        // A read reports through the value-change listener too, and -1 stays signed in the JSON.
        host.characteristic.value = byteArrayOf(-1)
        val read = Page("read")
        readBLECharacteristicValueByJs(ReadBLECharacteristicValueOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = CHARACTERISTIC; success = read
        })
        host.idle()
        assertHas(read, "readBLECharacteristicValue:ok")
        assertHas(values, "\"value\":[-1]")
    }

    @Test
    fun characteristicChecksComeInOrderAndRefuseWhatItDoesNotSupport() {
        val readOnly = BluetoothGattCharacteristic(UUID.fromString("00002A38-0000-1000-8000-00805F9B34FB"),
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
        // The characteristic is added before connected() so that answerConnection offers it along
        // with the others.
        host.service.addCharacteristic(readOnly)
        connected()
        // An unknown characteristic must fail with 10005 before any property check. The read-only
        // one then fails with 10007, both on write and on notify.
        assertHas(write(listOf(1), characteristicId = "00002A39-0000-1000-8000-00805F9B34FB").also { host.idle() }, "\"errCode\":10005")
        assertHas(write(listOf(1), characteristicId = readOnly.uuid.toString()).also { host.idle() }, "\"errCode\":10007")
        val notify = Page("notify")
        notifyBLECharacteristicValueChangeByJs(NotifyBLECharacteristicValueChangeOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = readOnly.uuid.toString(); state = true; fail = notify
        })
        host.idle()
        assertHas(notify, "\"errCode\":10007")
    }

    @Test
    fun writesSucceedOnceConfirmedAndBatchesGoInFragments() {
        connected()
        val single = write(listOf(1, 2, 300))
        host.idle()
        assertEquals("""{"errCode":0,"errMsg":"writeBLECharacteristicValue:ok"}""", single.last)
        // Values are cut to their low byte: 300 is 256 + 44, so the third byte written is 44.
        assertEquals(listOf<Byte>(1, 2, 44), shadowOf(host.gatt()).latestWrittenBytes.toList())

        val batch = write((1..50).toList(), batchSize = 20)
        val fragments = ArrayList<List<Byte>>()
        // Each write confirmation is posted to the main looper, so running one task at a time
        // shows every fragment. A snapshot equal to the previous one is the same write seen again.
        while (batch.answers.isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            val written = shadowOf(host.gatt()).latestWrittenBytes.toList()
            if (fragments.lastOrNull() != written) fragments.add(written)
        }
        // Fifty bytes in fragments of 20 give fragments of 20, 20 and 10 bytes.
        assertEquals(listOf((1..20).map { it.toByte() }, (21..40).map { it.toByte() }, (41..50).map { it.toByte() }), fragments)
        assertHas(batch, "batchWriteBLECharacteristicValue:ok")
    }

    @Test
    fun aWriteAndABatchOnOneCharacteristicKeepEachOtherOut() {
        connected()
        val batch = write((1..50).toList(), batchSize = 20)
        // This write is issued before any idle, so it meets the batch still running and must be
        // refused with 10008, while the batch completes.
        val duringBatch = write(listOf(9))
        host.idle()
        assertHas(duringBatch, "\"errCode\":10008", "characteristic handler is busy")
        assertHas(batch, "batchWriteBLECharacteristicValue:ok")

        val single = write(listOf(9))
        val duringWrite = write((1..50).toList(), batchSize = 20)
        host.idle()
        assertHas(duringWrite, "\"errCode\":10008", "characteristic handler is busy")
        assertHas(single, "writeBLECharacteristicValue:ok")
        // A batch with no bytes must fail with 10008 too.
        assertHas(write(listOf(), batchSize = 20).also { host.idle() }, "\"errCode\":10008")
    }

    @Test
    fun setBLEMTUChangesTheMtuAndReportsOnlyAChange() {
        connected()
        val mtu = Page("mtu")
        getBLEMTUByJs(GetBLEMTUOptionsJSONObject().apply { deviceId = BIKE; success = mtu })
        val changes = Page("changes")
        onBLEMTUChangeUTSCallbackByJs(changes)
        host.idle()
        // MTU 185 is set twice, but only the first is a change. The change listener therefore
        // hears one report, while getBLEMTU goes from 23 to 185.
        for (i in 1..2) {
            setBLEMTUByJs(SetBLEMTUOptionsJSONObject().apply { deviceId = BIKE; this.mtu = 185 })
            host.idle()
        }
        getBLEMTUByJs(GetBLEMTUOptionsJSONObject().apply { deviceId = BIKE; success = mtu })
        host.idle()
        assertEquals(listOf("""{"mtu":23,"errMsg":"getBLEMTU:ok"}""", """{"mtu":185,"errMsg":"getBLEMTU:ok"}"""), mtu.answers)
        assertEquals(listOf("""{"deviceId":"$BIKE","mtu":185}"""), changes.answers)
    }

    @Test
    fun closingTheAdapterOrDestroyingTheActivityReleasesTheAdapterAndItsConnections() {
        connected()
        val closed = Page("closed")
        // Closing the adapter must forget the connection and the found devices, so the device list
        // comes back empty.
        closeBluetoothAdapterByJs(CloseBluetoothAdapterOptionsJSONObject().apply { success = closed })
        val devices = Page("devices")
        getBluetoothDevicesByJs(GetBluetoothDevicesOptionsJSONObject().apply { success = devices })
        host.idle()
        assertHas(closed, "closeBluetoothAdapter:ok")
        assertEquals("""{"devices":[],"errMsg":"getBluetoothDevices:ok"}""", devices.last)

        open()
        discover()
        val reconnected = connect()
        // gatt() picks the bike's newest gatt, so this answers the new connection rather than the
        // closed one.
        host.answerConnection()
        assertEquals(listOf("""{"errCode":0,"errMsg":"createBLEConnection:ok"}"""), reconnected.answers)
        // Destroying the activity must release the adapter in the same way.
        host.activity.pause().stop().destroy()
        host.idle()
        getBluetoothDevicesByJs(GetBluetoothDevicesOptionsJSONObject().apply { success = devices })
        host.idle()
        assertEquals("""{"devices":[],"errMsg":"getBluetoothDevices:ok"}""", devices.last)

        // The app comes back with a new activity, and the bike connects again.
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        open()
        discover()
        val again = connect()
        host.answerConnection()
        assertEquals(listOf("""{"errCode":0,"errMsg":"createBLEConnection:ok"}"""), again.answers)
    }

    @Test
    fun parseScanRecordFromBytesReadsWhatTheScanReports() {
        open()
        val found = Page("found")
        onBluetoothDeviceFoundByJs(found)
        discover()
        // Parses the same bytes that Host advertises, and each field's JSON must appear in the
        // first found report. Upper-casing both sides lets the parse's upper-case UUIDs match the
        // lower-case ones in the report.
        val record = parseScanRecordFromBytes(UTSArray.fromNative(Host.ADVERTISING))
        for (part in listOf(record.advertisData, record.advertisServiceUUIDs, record.localName, record.serviceData)) {
            assertTrue("$part", found.answers[0].uppercase().contains(io.dcloud.uts.toJSON(part).uppercase()))
        }
    }

    @Test
    fun scanRecordsParseEveryUuidSizeAndRejectMalformedBytes() {
        // Ints above 127, such as 0xFB, become negative bytes.
        fun bytes(vararg values: Int) = UTSArray.fromNative(values.map { it.toByte() }.toByteArray())
        // The assertions below expect service UUIDs from both a 32-bit and a 128-bit list, the
        // manufacturer payloads in order, and a UTF-8 name.
        val record = parseScanRecordFromBytes(bytes(5, 5, 0x78, 0x56, 0x34, 0x12, 17, 7, 0xFB, 0x34, 0x9B, 0x5F, 0x80, 0, 0, 0x80, 0, 0x10, 0, 0, 0x0D, 0x18, 0, 0,
            4, 0xFF, 1, 0, 7, 4, 0xFF, 2, 0, 8, 7, 9, 0xE5, 0x8D, 0x95, 0xE8, 0xBD, 0xA6, 0))
        assertEquals(listOf("12345678-0000-1000-8000-00805F9B34FB", "0000180D-0000-1000-8000-00805F9B34FB"), record.advertisServiceUUIDs)
        assertEquals(listOf<Number>(7, 8), record.advertisData!!.map { it.toInt() })
        assertEquals("单车", record.localName)
        // A 16-bit UUID comes low byte first and is placed into the base UUID: 0x0D, 0x18 gives
        // 0000180D-0000-1000-8000-00805F9B34FB.
        assertEquals("0000180D-0000-1000-8000-00805F9B34FB", parseUuidBytes(bytes(0x0D, 0x18)))

        // After the first structure (2, 1, 6), the next one claims length 9, which needs eight
        // data bytes after its type, but only one remains. The record therefore comes back with no
        // name and no manufacturer data.
        val malformed = parseScanRecordFromBytes(bytes(2, 1, 6, 9, 9, 0x42))
        assertNull(malformed.localName)
        assertNull(malformed.advertisData)
        // Three bytes match no UUID size, so the parse must throw UTSError.
        assertTrue(runCatching { parseUuidBytes(bytes(1, 2, 3)) }.exceptionOrNull() is UTSError)
    }
}
