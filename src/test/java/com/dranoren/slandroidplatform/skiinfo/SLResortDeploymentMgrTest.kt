/*
 * Drives SLResortDeploymentMgr against a MockWebServer that serves a map, valid tracking data, a
 * JSON body that isn't tracking data, and a dropped connection. Each test builds a channel
 * definition pointing at those paths and waits on the main looper for the downloads to report. It
 * then checks the resort's map path, focal point, lift and run names, saved preferences and posted
 * events. restart is used to check what a fresh start brings back.
 */
package com.dranoren.slandroidplatform.skiinfo

import android.os.Looper
import com.dranoren.slandroidplatform.SLAppPrefs
import com.dranoren.slandroidplatform.SLMessageEvents
import com.dranoren.slandroidplatform.datamgr.SLDataMgr
import com.dranoren.slandroidplatform.datamgr.SLGroup
import com.dranoren.slandroidplatform.datamgr.SLGuid
import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr.eResortDeploymentChannelStatus.eResortDeploymentChannelStatusActive
import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr.eResortDeploymentChannelStatus.eResortDeploymentChannelStatusInvalid
import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr.eResortDeploymentChannelStatus.eResortDeploymentChannelStatusPending
import com.dranoren.slandroidplatform.skiinfo.SLResortDeploymentMgr.eResortDeploymentChannelType.eResortDeploymentChannelTypeBeta
import io.te2.refapp.AppTest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest

class SLResortDeploymentMgrTest : AppTest() {

    private val guid = "6f1c2a90-4d7e-4b8a-9c3e-2a5d8e7f1b04"
    private val shippedLifts = listOf("Summit Express", "Aspen Chair")
    private val map = "map version 5"
    /**
     * The data file has one lift and one run and is valid for TrackingDataParser, so promotion
     * changes both lists.
     */
    private val data = """{"lifts":[{"name":"North Lift"}],"runs":[{"name":"Glade Run"}]}"""

    private val server = MockWebServer()
    private val events = mutableListOf<Any>()

    private val mgr get() = SLResortDeploymentMgr.getInstance()
    /**
     * A getter rather than a stored value, so each read goes through the current singletons.
     */
    private val resort get() = SLResortList.getInstance().getResortByGuid(guid).resortData

    @Before
    fun serveContent() {
        server.dispatcher = object : Dispatcher() {
            // "/list5" serves [], which downloads with a matching checksum but isn't a tracking
            // data object, so the test expects the data channel to end invalid. "/gone" closes the
            // socket after the request, so the download sees an IOException and reports a
            // connection failure. Any other path gets 404, which fetch turns into a null body and
            // a plain failure.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/map5" -> MockResponse().setBody(map)
                "/data5" -> MockResponse().setBody(data)
                "/list5" -> MockResponse().setBody("[]")
                "/gone" -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Registered before each test so that onChange and onComplete collect every posted event
        // into events.
        EventBus.getDefault().register(this)
    }

    @After
    fun stopServing() {
        EventBus.getDefault().unregister(this)
        server.shutdown()
    }

    @Subscribe
    fun onChange(event: SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE) { events += event }

    @Subscribe
    fun onComplete(event: SLMessageEvents.SL_EVENT_DEPLOYMENT_COMPLETE) { events += event }

    /**
     * Produces two lower-case hex digits per byte, the same 32 characters that SLDeploymentQuery's
     * md5Hex gives.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The defaults describe a prod channel at version 5 whose files and checksums all match, with
     * focal point 0.2, 0.3 and 0.9; each test overrides one value to force a case, for example
     * mapChecksum to make the map fail.
     */
    private fun definition(mapVersion: Int = 5, dataVersion: Int = 5, mapPath: String = "/map5", dataPath: String = "/data5",
                           dataBody: String = data, mapChecksum: String = md5(map)) = JSONArray("""[{"resort_guid":"$guid","channels":{"prod":{
        "map":{"ver":$mapVersion,"url":"${server.url(mapPath)}","checksum":"$mapChecksum","android":{"x":0.2,"y":0.3,"zoom":0.9}},
        "data":{"ver":$dataVersion,"url":"${server.url(dataPath)}","checksum":"${md5(dataBody)}"}}}}]""")

    /** Runs the main looper, where downloads report, until done holds. */
    private fun idleUntil(done: () -> Boolean) {
        // Ten-second deadline; the final assertTrue fails the test if done never holds.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Downloads run on a background thread, so the loop sleeps briefly before each
            // main-looper idle to give them time to post their results.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    private fun assertDownloadedContent() {
        // Follows the map query's naming: the docs directory, a separator, the guid and "_map_5".
        assertEquals(SLResortDeploymentMgr.getPrivateDocsDir() + File.separator + guid + "_map_5", resort.downloadedMapPath)
        assertEquals(0.2f, resort.extents.defaultMapPos.x)
        assertEquals(0.3f, resort.extents.defaultMapPos.y)
        assertEquals(0.9f, resort.extents.defaultMapZoom)
        assertEquals(listOf("North Lift"), resort.liftNames)
        assertEquals(listOf("Glade Run"), resort.runNames)
    }

    private fun assertShippedContent() {
        assertNull(resort.downloadedMapPath)
        // 0.45 is this resort's shipped focal y, which differs from the downloaded 0.3.
        assertEquals(0.45f, resort.extents.defaultMapPos.y)
        assertEquals(shippedLifts, resort.liftNames)
    }

    private fun promoteDownloaded() {
        mgr.processJson(definition())
        idleUntil { mgr.getActiveChannel(guid) != null }
    }

    @Test
    fun processJsonDownloadsAndPromotes() {
        promoteDownloaded()

        assertDownloadedContent()
        // These saved values, the status and the data version, are what a fresh start reads to
        // restore the channel.
        assertEquals(eResortDeploymentChannelStatusActive, SLAppPrefs.getInstance().loadPreferenceNumber(guid + "_PREF_CHANNEL_STATUS", 0))
        assertEquals(5, SLAppPrefs.getInstance().loadPreferenceNumber(guid + "_PREF_CHANNEL_VERSION_FOR_DATA", 0))
        assertTrue(events.any { it is SLMessageEvents.SL_EVENT_DEPLOYMENT_CHANGE })
        assertTrue(events.any { it is SLMessageEvents.SL_EVENT_DEPLOYMENT_COMPLETE })
    }

    @Test
    fun registerChannelDownloadsAndPromotes() {
        val channel = SLResortDeploymentMgr.SLResortChannel()
        channel.mapChannel = SLResortDeploymentMgr.SLResortChannelMap().apply {
            mapVersionNumber = 5; mapURL = server.url("/map5").toString(); mapChecksum = md5(map)
            mapFocalX = 0.2f; mapFocalY = 0.3f; mapFocalZoom = 0.9f
        }
        channel.dataChannel = SLResortDeploymentMgr.SLResortChannelData().apply {
            dataVersionNumber = 5; dataURL = server.url("/data5").toString(); dataChecksum = md5(data)
        }

        mgr.beginRegisteringChannels()
        mgr.registerChannel(guid, channel)
        assertNull(mgr.getActiveChannel(guid))
        // Between begin and finish the channel is only pending, and getActiveChannel stays null
        // until its downloads report.
        assertEquals(eResortDeploymentChannelStatusPending, mgr.getActiveOrPendingChannel(guid).channelStatus)
        mgr.finishedRegisteringChannels()

        idleUntil { mgr.getActiveChannel(guid) != null }
        assertDownloadedContent()
        // Once the channel is promoted, the pending and active lookups return the same object.
        assertSame(mgr.getActiveChannel(guid), mgr.getActiveOrPendingChannel(guid))
    }

    @Test
    fun savedChannelIsRestoredAtStart() {
        promoteDownloaded()

        restart()
        // Right after restart the resort holds shipped content; reading the manager brings back
        // the saved channel along with its downloaded content.
        assertShippedContent()
        assertNotNull(mgr.getActiveChannel(guid))
        assertDownloadedContent()
    }

    @Test
    fun failedDownloadsLeaveTheChannelPendingOnShippedContent() {
        mgr.processJson(definition(mapChecksum = md5("something else")))
        idleUntil { mgr.getActiveOrPendingChannel(guid).dataChannel.dataStatus == eResortDeploymentChannelStatusActive }
        // The map's checksum mismatch makes it invalid while the data still downloads, and a
        // channel needs both before it is promoted.
        assertEquals(eResortDeploymentChannelStatusInvalid, mgr.getActiveOrPendingChannel(guid).mapChannel.mapStatus)
        assertNull(mgr.getActiveChannel(guid))
        assertShippedContent()

        // The map's connection failure reports before the data's: the map stays pending for a later round.
        restart()
        mgr.processJson(definition(mapPath = "/gone", dataPath = "/list5", dataBody = "[]"))
        idleUntil { mgr.getActiveOrPendingChannel(guid).dataChannel.dataStatus == eResortDeploymentChannelStatusInvalid }
        assertEquals(eResortDeploymentChannelStatusPending, mgr.getActiveOrPendingChannel(guid).mapChannel.mapStatus)
        assertNull(mgr.getActiveChannel(guid))
        assertShippedContent()
    }

    @Test
    fun versionsNoNewerThanShippedArePromotedAtOnce() {
        mgr.processJson(definition(mapVersion = 4, dataVersion = 3))

        assertNotNull(mgr.getActiveChannel(guid))
        assertShippedContent()
        // Versions 4 and 3 are no newer than the shipped ones, so the channel goes active without
        // any request and the shipped content stays.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun trackedResortIsNotSwitched() {
        // Upper-cased to show that the tracked group is matched to the channel regardless of case.
        SLDataMgr.getInstance().curGroup = SLGroup(SLGuid(guid.uppercase()))
        mgr.processJson(definition())
        idleUntil { mgr.getActiveOrPendingChannel(guid).dataChannel.dataStatus == eResortDeploymentChannelStatusActive }

        assertNull(mgr.getActiveChannel(guid))
        // Both downloads succeed, yet the channel is held back from promotion while its resort is
        // tracked.
        assertEquals(eResortDeploymentChannelStatusActive, mgr.getActiveOrPendingChannel(guid).mapChannel.mapStatus)
        assertShippedContent()
    }

    @Test
    fun channelTypeSwitchRevertsToShippedContent() {
        promoteDownloaded()

        mgr.setDeploymentChannelType(eResortDeploymentChannelTypeBeta)
        assertEquals(eResortDeploymentChannelTypeBeta, mgr.deploymentChannelType)
        assertShippedContent()
        // The switch deletes the downloaded files and resets the saved status; reading with
        // default 3 and getting 0 proves that a 0 was actually stored.
        assertEquals(0, File(SLResortDeploymentMgr.getPrivateDocsDir()).list()!!.size)
        assertEquals(0, SLAppPrefs.getInstance().loadPreferenceNumber(guid + "_PREF_CHANNEL_STATUS", 3))

        restart()
        // The channel type survives a restart, but the cleared channel does not come back.
        assertEquals(eResortDeploymentChannelTypeBeta, mgr.deploymentChannelType)
        assertNull(mgr.getActiveChannel(guid))
        assertShippedContent()
    }
}
