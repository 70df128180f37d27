/*
 * Decides whether a push destination can be tested, and runs the test. test asks the server for
 * its capabilities on the IO dispatcher and turns each answer into accepted streams or a
 * rejection; isPushNetworkAvailable and canStartPushConnectionTest decide whether a test may
 * start.
 */
package com.ixledor.push

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Tests a destination with a token: the server must accept the token and list its streams. */
class PushConnectionTester {
    suspend fun test(endpoint: PushEndpointPolicy.Endpoint, token: String): PushCapabilitiesResult =
        withContext(Dispatchers.IO) {
            // A pairing demand becomes a PAIRING_REQUIRED failure, a conflict becomes a rejection
            // with no reason, and any other failure passes through unchanged.
            when (val result = SelfHostedPhoneApi(endpoint, token).capabilities()) {
                is SelfHostedPhoneApi.Result.Available ->
                    PushCapabilitiesResult.Available(PushCapabilities.fromServer(result.value.body.streams))
                is SelfHostedPhoneApi.Result.PairingRequired ->
                    PushCapabilitiesResult.Rejected(PushFailure(PushFailureCode.PAIRING_REQUIRED))
                is SelfHostedPhoneApi.Result.Conflict -> PushCapabilitiesResult.Rejected(null)
                is SelfHostedPhoneApi.Result.Failed -> PushCapabilitiesResult.Rejected(result.failure)
            }
        }
}

fun canStartPushConnectionTest(networkAvailable: Boolean, endpointValid: Boolean, hasToken: Boolean): Boolean =
    networkAvailable && endpointValid && hasToken

/** A network that reaches the internet now; with [wifiOnly], one that isn't metered too. */
fun isPushNetworkAvailable(context: Context, wifiOnly: Boolean): Boolean {
    val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return false
    val caps = connectivity.getNetworkCapabilities(connectivity.activeNetwork ?: return false) ?: return false
    if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return false
    // Without wifiOnly, any network with internet access passes; with it, a metered network fails.
    return !wifiOnly || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
}
