package com.ixledor.oura

/** Current phase of the ring driver. */
sealed class OuraDriverPhase {
    object Idle : OuraDriverPhase()
    object Authenticating : OuraDriverPhase()
    object InstallingKey : OuraDriverPhase()
    object NeedsKeyInstall : OuraDriverPhase()        // caller must supply a key
    /**
     * Only this phase carries data, so the failing auth status stays with it.
     */
    data class AuthFailed(val status: OuraAuthStatus) : OuraDriverPhase()
    object EnablingLiveHR : OuraDriverPhase()
    object Streaming : OuraDriverPhase()
    object FetchingHistory : OuraDriverPhase()
    object Stopped : OuraDriverPhase()
}
