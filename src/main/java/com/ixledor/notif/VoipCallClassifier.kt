package com.ixledor.notif

import android.app.Notification

/** Tells a VoIP app's ringing-call notification from its other posts (missed calls, messages, a call in progress). */
object VoipCallClassifier {
    /** Calling apps whose incoming calls arrive as notifications rather than through the phone app. */
    private val VOIP_PACKAGES = setOf(
        "com.whatsapp", "com.whatsapp.w4b", "org.thoughtcrime.securesms", "org.telegram.messenger",
        "com.skype.raider", "com.discord", "com.microsoft.teams", "us.zoom.videomeetings",
        "com.facebook.orca", "com.google.android.apps.tachyon", "com.viber.voip",
    )

    /** What a notification says about a call: its category, call style type and whether it asks for the full screen. */
    /** A call style's types, as stored under [Notification.EXTRA_CALL_TYPE]. */
    private const val CALL_TYPE_UNKNOWN = 0
    private const val CALL_TYPE_INCOMING = 1

    data class CallMetadata(val category: String?, val callType: Int, val fullScreen: Boolean, val ongoing: Boolean)

    fun isKnownVoipPackage(pkg: String): Boolean = pkg in VOIP_PACKAGES

    fun metadataOf(n: Notification, isOngoing: Boolean): CallMetadata = CallMetadata(
        category = n.category,
        callType = n.extras?.getInt(Notification.EXTRA_CALL_TYPE, CALL_TYPE_UNKNOWN) ?: CALL_TYPE_UNKNOWN,
        fullScreen = n.fullScreenIntent != null,
        ongoing = isOngoing,
    )

    /**
     * A call notification that rings: one marked incoming by its call style, or, without a call
     * style, an ongoing one that takes the full screen (a call in progress doesn't).
     */
    fun isIncomingCallNotification(pkg: String, m: CallMetadata): Boolean = isKnownVoipPackage(pkg) &&
        m.category == Notification.CATEGORY_CALL && when (m.callType) {
            CALL_TYPE_INCOMING -> true
            CALL_TYPE_UNKNOWN -> m.fullScreen && m.ongoing
            else -> false
        }
}
