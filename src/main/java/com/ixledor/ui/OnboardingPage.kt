package com.ixledor.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.ixledor.ble.LiveState

/** The onboarding's pages, in order; [Bonded] is shown only once the strap has bonded. */
enum class OnboardingPage { Welcome, Profile, Appearance, Connect, Bonded, Import, Notifications }

/** Ends onboarding: the welcome counts as done, so the app opens on Today from now on. */
internal fun completeOnboarding(vm: AppViewModel, onFinished: () -> Unit) {
    HealthYantraWellness.set(vm.appContext, "welcomeComplete", "yes")
    onFinished()
}

/**
 * Moves on from [page]. Leaving the connect page first asks for the Bluetooth permissions, and
 * leaving the notifications page for the notification one; their launchers move on when answered.
 */
internal fun advanceOnboarding(
    page: OnboardingPage,
    blePerms: Array<String>,
    bleAdvanceLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    pages: List<OnboardingPage>,
    context: Context,
    advanceNotif: ManagedActivityResultLauncher<String, Boolean>,
    live: State<LiveState>,
    pageIndex: MutableIntState,
) {
    fun granted(p: String) = context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED
    if (page == OnboardingPage.Connect && !blePerms.all(::granted)) return bleAdvanceLauncher.launch(blePerms)
    if (page == OnboardingPage.Notifications && Build.VERSION.SDK_INT >= 33 && !granted(Manifest.permission.POST_NOTIFICATIONS)) {
        return advanceNotif.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    pageIndex.intValue = nextOnboardingIndex(pages, pageIndex.intValue, live.value.bonded)
}

/** The page after [index]; the bonded page is skipped while the strap is not bonded. */
internal fun nextOnboardingIndex(pages: List<OnboardingPage>, index: Int, bonded: Boolean): Int {
    var next = index + 1
    if (next < pages.lastIndex && pages[next] == OnboardingPage.Bonded && !bonded) next++
    return next.coerceAtMost(pages.lastIndex)
}
