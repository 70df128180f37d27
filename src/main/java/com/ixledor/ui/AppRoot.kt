package com.ixledor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import kotlin.math.abs

/** The wellness key that holds the version of the terms the user accepted. */
private const val TERMS_KEY = "termsAccepted"

/** The bottom bar's tabs, labelled as PulsePreviewActivity draws them. */
internal val bottomTabs = listOf(
    Destination.Today to "Today",
    Destination.Trends to "Trends",
    Destination.Insights to "Journal",
    Destination.Devices to "Devices",
    Destination.Settings to "Settings",
)

/** The bar's container alpha for an opacity step 1..11: half opaque at 1, opaque at 11. */
internal fun alphaForOpacityStep(step: Int): Float = 0.5f + (step.coerceIn(1, 11) - 1) * 0.05f

/** The supported bar scale closest to [value]. */
internal fun nearestScale(value: Float): Float = listOf(1f, 1.5f, 2f, 2.5f).minBy { abs(it - value) }

internal fun pulseTabIcon(d: Destination): ImageVector = when (d) {
    Destination.Today -> Icons.Filled.Today
    Destination.Trends -> Icons.AutoMirrored.Filled.ShowChart
    Destination.Insights -> Icons.Filled.EditNote
    Destination.Devices -> Icons.Filled.Watch
    Destination.Settings -> Icons.Filled.Settings
    Destination.Coach -> Icons.Filled.Forum
    else -> Icons.Filled.ChevronRight
}

/**
 * The app's root: the terms gate until the current terms are accepted, then one navigation host in
 * a scaffold with the bottom bar, inside the More drawer. The first run opens on the welcome, later
 * runs on Today.
 */
@Composable
fun AppRoot(viewModel: AppViewModel) {
    val context = LocalContext.current
    var termsAccepted by remember { mutableStateOf(HealthYantraWellness.get(context, TERMS_KEY) == Terms.CURRENT_VERSION) }
    if (!termsAccepted) {
        TermsGateScreen(onAccept = {
            HealthYantraWellness.set(context, TERMS_KEY, Terms.CURRENT_VERSION)
            termsAccepted = true
        })
        return
    }
    val start = remember {
        if (HealthYantraWellness.get(context, "welcomeComplete") == "yes") Destination.Today.route
        else "healthyantra_welcome"
    }
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    val currentRoute = entry?.destination?.route
    val onTabSelected = rememberNavigateTopLevelIfChanged(nav, currentRoute)
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Auto-hide (overlay bar, motion not reduced): a scroll down hides the bar, a scroll up, another screen or a style preview shows it.
    var barShown by remember { mutableStateOf(true) }
    androidx.compose.runtime.LaunchedEffect(currentRoute) { barShown = true }
    val autoHide = BottomBarStyleStore.overlay && BottomBarStyleStore.autoHide && !rememberReduceMotion()
    val hideOnScroll = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (available.y < -1f) barShown = false else if (available.y > 1f) barShown = true
                return Offset.Zero
            }
        }
    }
    ModalNavigationDrawer(
        drawerState = drawer,
        drawerContent = {
            ModalDrawerSheet {
                MoreScreen(
                    onNavigate = { route -> scope.launch { drawer.close() }; nav.navigate(route) },
                    shows = { entry != null && nav.graph.findNode(it) != null },
                )
            }
        },
    ) {
        Scaffold(modifier = if (autoHide) Modifier.nestedScroll(hideOnScroll) else Modifier, bottomBar = {
            val tab = currentRoute == "more" || bottomTabs.any { it.first.route == currentRoute }
            if (tab && (barShown || !autoHide || BottomBarStyleStore.previewPinned)) BottomBar(nav, currentRoute, onTabSelected)
        }) { padding ->
            // An overlay bar lies over the content, which reserves its room itself (BottomBarStyleStore.barHeightForContent).
            AppNavGraph(nav, if (BottomBarStyleStore.overlay) PaddingValues(top = padding.calculateTopPadding()) else padding, viewModel, start)
        }
    }
}

@Composable
private fun BottomBar(nav: NavHostController, currentRoute: String?, onTabSelected: (Destination) -> Unit) {
    val density = LocalDensity.current
    // Six items share the bar: a label keeps to one line, centred over its item.
    val oneLine = Modifier.wrapContentWidth(unbounded = true)
    NavigationBar(
        modifier = Modifier.onSizeChanged { BottomBarStyleStore.barHeight = with(density) { it.height.toDp() } },
        containerColor = NavigationBarDefaults.containerColor.copy(alpha = BottomBarStyleStore.barAlpha),
    ) {
        // A tab whose screen isn't registered yet is left off the bar.
        bottomTabs.filter { nav.graph.findNode(it.first.route) != null }.forEach { (d, label) ->
            NavigationBarItem(
                selected = d.route == currentRoute,
                onClick = TabSelectAction(onTabSelected, d),
                icon = { Icon(pulseTabIcon(d), contentDescription = null, Modifier.size(24.dp * BottomBarStyleStore.scale)) },
                label = { Text(label, oneLine, softWrap = false) },
            )
        }
        // More: the screen of the More rows (Coach when switched on, Settings, Devices) and the drawer's sections.
        if (nav.graph.findNode("more") != null) NavigationBarItem(
            selected = currentRoute == "more",
            onClick = { if (currentRoute != "more") nav.navigateTopLevel("more") },
            icon = { Icon(Icons.Filled.MoreHoriz, contentDescription = null, Modifier.size(24.dp * BottomBarStyleStore.scale)) },
            label = { Text("More", oneLine, softWrap = false) },
        )
    }
}
