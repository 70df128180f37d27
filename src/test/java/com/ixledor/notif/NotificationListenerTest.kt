/*
 * Covers the path from a posted StatusBarNotification to a strap buzz, and the rules that decide
 * whether a call notification counts as an incoming ring. The first test connects a StrapStandIn
 * over app.ble and waits until it reports bonded and worn, because buzzes go to the worn strap. It
 * then sets NotifPrefs before posting, so the listener reads the master switch, the per-app
 * pattern and the quiet hours. The second test calls VoipCallClassifier directly, with metadata
 * built from the notification and an ongoing flag.
 */
package com.ixledor.notif

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopModel
import com.ixledor.runUntil
import com.ixledor.stubs.StrapStandIn
import com.ixledor.ui.BuzzPattern
import com.ixledor.ui.NotifPrefs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationListenerTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()

    /**
     * Wraps a notification as if pkg posted it under the current user, with no tag and the current
     * time as the post time.
     */
    private fun posted(pkg: String, id: Int, n: Notification) =
        StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis())

    @Test
    fun aPostFromAnEnabledAppBuzzesTheWornStrapButNotInQuietHours() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:31").install()
        app.ble.connect(WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4))
        runUntil { app.ble.state.value.let { it.bonded && it.worn } }
        NotifPrefs.setBool(app, "notif.masterEnabled", true)
        NotifPrefs.setAppPattern(app, "com.example.chat", BuzzPattern.DOUBLE)
        val listener = Robolectric.setupService(NoopNotificationListener::class.java)
        val message = Notification.Builder(app, "chat").setContentText("hi").build()

        listener.onNotificationPosted(posted("com.example.chat", 1, message))
        runUntil { strap.buzzes.isNotEmpty() }
        assertEquals(listOf(listOf(2)), strap.buzzes)
        // An app without a pattern stays silent.
        listener.onNotificationPosted(posted("com.example.other", 2, message))
        // Quiet hours over the whole day silence the enabled app too.
        NotifPrefs.setBool(app, "notif.quietHoursEnabled", true)
        NotifPrefs.setInt(app, "notif.quietStartMinutes", 0)
        // A start of 0 and an end of 1440 minutes run from midnight to midnight, so every time of
        // day falls inside quiet hours.
        NotifPrefs.setInt(app, "notif.quietEndMinutes", 24 * 60)
        listener.onNotificationPosted(posted("com.example.chat", 3, message))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two seconds of idling give any late buzz time to arrive. The count staying at one covers
        // both the app without a pattern and the post during quiet hours.
        assertEquals(1, strap.buzzes.size)
    }

    @Test
    fun onlyARingingVoipCallCountsAsIncoming() {
        val ring = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        fun call(fullScreen: Boolean, category: String = Notification.CATEGORY_CALL) =
            Notification.Builder(app, "calls").setCategory(category).apply { if (fullScreen) setFullScreenIntent(ring, true) }.build()
        fun incoming(pkg: String, n: Notification, ongoing: Boolean = true) =
            VoipCallClassifier.isIncomingCallNotification(pkg, VoipCallClassifier.metadataOf(n, ongoing))
        assertEquals(true, incoming("com.whatsapp", call(fullScreen = true)))
        // A call in progress, a message from the same app and an unknown app's call don't ring.
        assertEquals(false, incoming("com.whatsapp", call(fullScreen = false)))
        assertEquals(false, incoming("com.whatsapp", call(fullScreen = true, Notification.CATEGORY_MESSAGE)))
        assertEquals(false, incoming("com.example.chat", call(fullScreen = true)))
        // This notification has no full-screen intent and ongoing is false, yet the call-type
        // extra alone makes this package's notification ring.
        val callStyle = call(fullScreen = false).apply { extras.putInt(Notification.EXTRA_CALL_TYPE, 1) }
        assertEquals(true, incoming("org.thoughtcrime.securesms", callStyle, ongoing = false))
    }
}
