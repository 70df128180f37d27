package com.ixledor.notif

import android.app.Notification
import android.content.Context
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.ixledor.NoopApplication
import com.ixledor.ble.LiveState
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ui.NotifPrefs
import java.util.Collections

/**
 * Notification mirroring through the standard Android [NotificationListenerService]. The user
 * enables it once in system settings (Notification access).
 *
 * On a posted notification we check the user's rules (master switch, per-app filter or all other
 * apps, quiet hours, only-when-worn), then buzz the strap via [WhoopBleClient.buzz] with the
 * app's loop count. Known VoIP apps drive the call alert instead.
 */
class NoopNotificationListener : NotificationListenerService() {

    // Notification keys already buzzed by the alarm path, so a re-post of the same alarm does not
    // buzz again; a key is dropped when its notification is removed.
    private val buzzedAlarmKeys: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val ctx: Context = this@NoopNotificationListener.getApplicationContext()
        val n = sbn.notification ?: return
        val pkg = sbn.packageName

        // Known VoIP apps: an incoming-call notification starts the call alert and ends handling;
        // any other post from that app stops the alert for its key.
        if (VoipCallClassifier.isKnownVoipPackage(pkg)) {
            val metadata = VoipCallClassifier.metadataOf(n, sbn.isOngoing)
            if (VoipCallClassifier.isIncomingCallNotification(pkg, metadata)) {
                CallAlertController.start(
                    ctx,
                    CallAlertSource.VOIP,
                    sbn.key,
                )
                return
            } else {
                // Handling then continues, so this post can still buzz under the normal app rules
                // below.
                CallAlertController.stop(CallAlertSource.VOIP, sbn.key)
            }
        }

        // An alarm-category notification from another app becomes a wrist alarm buzz when the
        // alarm & timer toggle is on, instead of an app buzz.
        val isAlarm = n.category == Notification.CATEGORY_ALARM
        // This app's own alarm posts skip this path and go through the normal app rules below.
        if (isAlarm && sbn.packageName != ctx.packageName &&
            NotifPrefs.getBool(ctx, "notif.masterEnabled", false) &&
            NotifPrefs.getBool(ctx, "notif.alarmTimer", false)
        ) {
            // With no BLE client the alarm is dropped; it does not fall through to the app-buzz
            // path.
            val ble = (application as? NoopApplication)?.ble ?: return
            if (!NotifPrefs.inQuietHours(ctx)) {
                val worn = !NotifPrefs.getBool(ctx, "notif.onlyWhenWorn", true) ||
                    (ble.state.value as LiveState).worn
                // A re-post of the same alarm must not buzz again: dedupe on the notification key
                // until the notification is removed.
                if (worn && buzzedAlarmKeys.add(sbn.key)) ble.buzz(3)
            }
            // Alarm handling always ends here, so quiet hours or an unworn strap silence it rather
            // than passing it to the per-app rules.
            return
        }

        if (!NotifPrefs.getBool(ctx, "notif.masterEnabled", false)) return
        // An app not enabled on its own still buzzes when the all-other-apps switch is on.
        if (!NotifPrefs.appEnabled(ctx, pkg) && !NotifPrefs.getBool(ctx, "notif.allOtherApps", false)) return

        // Skip noise: ongoing rows, group summaries and foreground-service notifications.
        if (sbn.isOngoing) return
        if (n.flags and Notification.FLAG_GROUP_SUMMARY != 0) return
        if (n.flags and Notification.FLAG_FOREGROUND_SERVICE != 0) return

        if (NotifPrefs.inQuietHours(ctx)) return
        val ble = (application as? NoopApplication)?.ble ?: return
        if (NotifPrefs.getBool(ctx, "notif.onlyWhenWorn", true) && !(ble.state.value as LiveState).worn) return

        ble.buzz(NotifPrefs.appLoops(ctx, pkg))
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        val pkg = sbn.packageName
        if (VoipCallClassifier.isKnownVoipPackage(pkg)) {
            CallAlertController.stop(CallAlertSource.VOIP, sbn.key)
        }
        // Dropped on every removal, so a later alarm posted under this key can buzz again.
        buzzedAlarmKeys.remove(sbn.key)
    }
}
