package com.ixledor.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.navigation.NavHostController

/** The app's named screens, each with the route the navigation host registers it under. */
enum class Destination(val route: String) {
    Today("today"),
    Trends("trends"),
    Insights("insights"),
    Devices("devices"),
    Settings("settings"),
    Coach("coach"),
    CoachSettings("coach_settings"),
    Sleep("sleep"),
    Stress("stress"),
    Live("live"),
    LiveSession("live_session"),
    Hydration("hydration"),
    Breathe("breathe"),
    Intervals("intervals"),
    Workouts("workouts"),
    TrendsExplore("trends_explore"),
    SmartAlarm("smart_alarm"),
    StepsCalibration("steps_calibration"),
    Plan("plan"),
    TestCentre("test_centre"),
    SelfHostedPush("self_hosted_push"),
    LabBook("lab_book"),
    InsightsHub("insights_hub"),
    Health("health"),
    GroundTruthCollector("ground_truth_collector"),
    FusedRecord("fused_record"),
    DataSources("data_sources"),
    CoupledView("coupled_view"),
    BackupSync("backup_sync"),
    Automations("automations"),
    VitalSigns("vital_signs"),
    Compare("compare"),
    Rhythm("rhythm"),
    Intelligence("intelligence"),
}

/** The fade every navigation transition uses. */
val navFadeSpec: FiniteAnimationSpec<Float> = tween(durationMillis = 220)

/**
 * Switches to a top-level screen: the back stack is cleared to the graph (saving its state),
 * one copy of [route] is shown, and a stack saved for it earlier is restored.
 */
fun NavHostController.navigateTopLevel(route: String) = navigate(route) {
    popUpTo(graph.id) { saveState = true }
    launchSingleTop = true
    restoreState = true
}

@JvmName("navigateTopLevelOf")
fun navigateTopLevel(nav: NavHostController, route: String) = nav.navigateTopLevel(route)
