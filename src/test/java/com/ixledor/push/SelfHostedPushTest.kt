/*
 * Tests self-hosted push export against a local PushServer stub or a bare loopback HttpServer.
 * SelfHostedPushSettings holds the endpoint, token, enabled flag and run state, and
 * PushExportCoordinator reads them to perform a run. PushPendingRunStore keeps a run that still
 * has to be retried, and the tests check all three after each refresh. One test goes through the
 * Compose screen and WorkManager instead, so it needs an inline executor and a validated network
 * before the periodic work can run. Endpoint validation is checked separately through
 * PushEndpointPolicy.
 */
package com.ixledor.push

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.data.DailyMetric
import com.ixledor.data.HrSample
import com.ixledor.data.WhoopDatabase
import com.ixledor.stubs.PushServer
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SelfHostedPushTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>(kotlinx.coroutines.Dispatchers.Main)
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Each test reads this after a run to check the stored run state and enabled flag.
     */
    private val settings = SelfHostedPushSettings.from(ctx)

    /** A catch-up run as the worker does it: the coordinator prepares and stores the pending run itself. */
    private fun refresh(): PushExportCoordinator.Outcome = runBlocking {
        // Blocks the test thread until the run finishes, so each Outcome can be asserted right
        // after.
        PushExportCoordinator.run(ctx, runId = null, manual = true)
    }

    @Test
    fun configureTestTheConnectionAndPushADay() = runBlocking {
        PushServer(token = "secret").use { server ->
            settings.saveConfiguration(server.url, "secret", clearToken = false, authorizeConfigOnly = false)
            val snapshot = settings.snapshot()
            assertTrue(snapshot.ready)

            val endpoint = snapshot.endpoint!!
            assertEquals(
                PushCapabilitiesResult.Available(PushCapabilities.ALL),
                PushConnectionTester().test(endpoint, "secret"),
            )
            // The stub accepts only the token it was built with, so a wrong one comes back
            // Rejected with UNAUTHORIZED.
            val wrong = PushConnectionTester().test(endpoint, "guess") as PushCapabilitiesResult.Rejected
            assertEquals(PushFailureCode.UNAUTHORIZED, wrong.failure?.code)

            val today = LocalDate.now()
            val dao = WhoopDatabase.get(ctx).whoopDao()
            dao.upsertDailyMetrics(listOf(DailyMetric(deviceId = "strap-1", day = today.toString(), restingHr = 52)))
            // Nine o'clock today in the default zone, as epoch seconds, the unit HrSample.ts is
            // given in this test.
            val nine = today.atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
            dao.insertHr(listOf(HrSample(deviceId = "strap-1", ts = nine, bpm = 61)))

            assertEquals(PushExportCoordinator.Outcome.DONE, refresh())
            val device = JSONObject(server.days.getValue(today.toString())).getJSONArray("devices").getJSONObject(0)
            assertEquals("strap-1", device.getString("device_id"))
            assertEquals(52, device.getJSONArray("daily_metrics").getJSONObject(0).getInt("resting_hr"))
            // Each heart-rate entry is an array whose second element is the bpm, so index 1 of the
            // first entry holds 61.
            assertEquals(61, device.getJSONArray("heart_rate").getJSONArray(0).getInt(1))
            // A single catch-up run stores thirty day payloads on the stub, today's among them.
            assertEquals(30, server.days.size)
            assertEquals(SelfHostedPushSettings.RunState.SUCCEEDED, settings.snapshot().runState)

            // Today was still open, so the next run starts with it again.
            assertEquals(PushExportCoordinator.Outcome.DONE, refresh())
            // Run keys look like op-N. Comparing the numeric suffix picks the latest run, where a
            // string compare would put op-9 after op-10.
            val second = server.runs.keys.maxBy { it.removePrefix("op-").toInt() }
            assertEquals(today.toString(), JSONObject(server.runs.getValue(second)).getString("range_start"))
        }
    }

    @Test
    fun pushTurnedOnFromTheScreenIsScheduledAndStoresTheDay() {
        // An executor that runs each task on the calling thread lets enqueued work run without a
        // background pool, so the test only has to wait on the stub.
        WorkManager.initialize(ctx, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        // The phone is online: its network is up and validated, as the periodic run's constraint asks.
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities are attached to the active network, the one the connectivity check
        // sees.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        val today = LocalDate.now().toString()
        runBlocking { WhoopDatabase.get(ctx).whoopDao().upsertDailyMetrics(listOf(DailyMetric(deviceId = "strap-1", day = today, restingHr = 50))) }
        PushServer(token = "secret").use { server ->
            compose.runOnUiThread { compose.activity.setContent { SelfHostedPushScreen() } }
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(server.url)
            // The test sends the typed token, so a wrong one is refused.
            fields[1].performTextInput("guess")
            compose.onNodeWithText("Test connection").performScrollTo().performClick()
            // Idling the main looper in 100 ms steps lets the connection test's result arrive; the
            // wait ends once the progress text is gone.
            compose.waitUntil(EVENT_WAIT_MS) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                compose.onAllNodesWithText("Testing connection…").fetchSemanticsNodes().isEmpty()
            }
            assertTrue(compose.onAllNodesWithText("The server didn't accept the token.").fetchSemanticsNodes().isNotEmpty())
            fields[1].performTextClearance()
            fields[1].performTextInput("secret")
            compose.onNodeWithText("Save").performScrollTo().performClick()
            // The second toggle on the screen turns push on, and turning it on schedules the
            // unique periodic work checked next.
            compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
            assertTrue(settings.snapshot().enabled)
            val periodic = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("self_hosted_push_periodic").get()
            assertTrue(periodic.isNotEmpty())
            // The scheduled run must push today's resting heart rate of 50 before the wait
            // returns.
            compose.waitUntil(EVENT_WAIT_MS) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); server.days.containsKey(today) }
            val device = JSONObject(server.days.getValue(today)).getJSONArray("devices").getJSONObject(0)
            assertEquals(50, device.getJSONArray("daily_metrics").getJSONObject(0).getInt("resting_hr"))
        }
    }

    @Test
    fun aRunStartedWithoutAReservationCarriesNone() {
        // Port 0 asks for a free port on loopback. The handler answers every request under
        // /push/runs with the same JSON, whose reservation_id is null.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/push/runs") { exchange ->
            val reply = """{"operation_id":"op-1","reservation_id":null}""".encodeToByteArray()
            exchange.use { it.sendResponseHeaders(200, reply.size.toLong()); it.responseBody.write(reply) }
        }
        server.start()
        try {
            val api = SelfHostedPhoneApi(PushEndpointPolicy.Endpoint("http://127.0.0.1:${server.address.port}/push"), "secret")
            val started = api.startRun("run-1", "2026-01-01", "2026-01-02") as SelfHostedPhoneApi.Result.Available
            assertNull(started.value.body.reservationId)
        } finally {
            // Stops with no delay, so the port is released even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun plainHttpToAnotherHostIsRefusedAndLoopbackHttpOnlyWhereAllowed() {
        // Plain HTTP to a LAN address is refused, and the failed save leaves the stored endpoint
        // text empty.
        val refused = settings.saveEndpoint("http://192.168.1.20:8080/push") as PushEndpointPolicy.Result.Invalid
        assertEquals(PushEndpointPolicy.Problem.CLEARTEXT_NOT_ALLOWED, refused.reason)
        assertEquals("", settings.endpointText())

        val loopback = "http://127.0.0.1:8089/push"
        // Without allowLoopbackHttp the loopback URL still validates but is marked as requiring
        // TLS; allowing loopback HTTP clears requiresTls.
        assertTrue((PushEndpointPolicy.validate(loopback, allowLoopbackHttp = false) as PushEndpointPolicy.Result.Valid).requiresTls)
        assertEquals(
            PushEndpointPolicy.Result.Valid(PushEndpointPolicy.Endpoint(loopback), requiresTls = false),
            PushEndpointPolicy.validate(loopback, allowLoopbackHttp = true),
        )
        assertEquals(PushEndpointPolicy.Result.Blank, PushEndpointPolicy.validate("  "))
    }

    @Test
    fun aRefusedRunFailsAndAnUnreachableServerIsRetriedLater() {
        PushServer(token = "secret").use { server ->
            settings.saveConfiguration(server.url, "stale", clearToken = false, authorizeConfigOnly = false)
            // A refusal ends the run as FAILED and drops the pending run, so nothing is retried.
            assertEquals(PushExportCoordinator.Outcome.FAILED, refresh())
            assertNull(PushPendingRunStore(ctx).load())
            assertEquals(SelfHostedPushSettings.RunState.FAILED, settings.snapshot().runState)
        }
        // The server is gone now: the run waits to be retried and stays pending.
        assertEquals(PushExportCoordinator.Outcome.RETRY, refresh())
        assertNotNull(PushPendingRunStore(ctx).load())
        assertEquals(SelfHostedPushSettings.RunState.RETRYING, settings.snapshot().runState)
    }
}
