/*
 * Holds the app's colors as plain data: a PaletteTokens set for each theme and a ClassicRamp per
 * theme that replaces only the chart data colors. Each instance is built once at top level, and
 * Palette reads its tokens from whichever set is active. In the light set, surfaceRaised,
 * surfaceOverlay, heroFill and cardFillTop share one value, so those layers differ only by
 * hairlines or by whatever else draws them. Each glow token, including glowAmbient, has the same
 * RGB as its base color with a lower alpha byte, and so does accentMuted. The alpha is 0x55 for
 * dark glows and 0x44 for light ones. goldDeep and goldDeepText are equal in the light set but
 * differ in the dark set.
 */
package com.ixledor.ui

import androidx.compose.ui.graphics.Color

/**
 * One theme's full set of design colors. [Palette] reads every theme color from the active set,
 * so switching theme is one assignment of [Palette.active] to [darkTokens] or [lightTokens].
 */
class PaletteTokens(
    val surfaceBase: Color, val surfaceRaised: Color, val surfaceOverlay: Color, val surfaceInset: Color,
    val hairline: Color, val hairlineStrong: Color,
    val textPrimary: Color, val textSecondary: Color, val textTertiary: Color,
    val heroFill: Color, val heroBorder: Color, val glowAmbient: Color,
    val accent: Color, val accentHover: Color, val accentMuted: Color, val focusRing: Color,
    val recovery000: Color, val recovery030: Color, val recovery055: Color, val recovery078: Color, val recovery100: Color,
    val strain000: Color, val strain033: Color, val strain066: Color, val strain100: Color,
    val sleepAwake: Color, val sleepLight: Color, val sleepDeep: Color, val sleepREM: Color,
    val zone1: Color, val zone2: Color, val zone3: Color, val zone4: Color, val zone5: Color,
    val statusPositive: Color, val statusWarning: Color, val statusCritical: Color,
    val metricCyan: Color, val metricPurple: Color, val metricAmber: Color, val metricRose: Color,
    val chargeColor: Color, val chargeDeep: Color, val chargeBright: Color, val chargeGlow: Color,
    val effortColor: Color, val effortDeep: Color, val effortBright: Color, val effortGlow: Color,
    val restColor: Color, val restDeep: Color, val restBright: Color, val restGlow: Color,
    val stressColor: Color, val stressDeep: Color, val stressBright: Color, val stressGlow: Color,
    val scenicCenter: Color, val scenicEdge: Color, val scenicStar: Color,
    val cardFillTop: Color, val cardFillBottom: Color,
    val gold: Color, val goldLight: Color, val goldDeep: Color, val goldDeepText: Color, val signalYellow: Color,
    val titaniumTop: Color, val titaniumMid: Color, val titaniumLow: Color, val titaniumDeep: Color, val tipCore: Color,
)

/** The default theme: light text on near-black surfaces. */
val darkTokens = PaletteTokens(
    surfaceBase = Color(0xFF0B0D10), surfaceRaised = Color(0xFF16191E), surfaceOverlay = Color(0xFF1F232A), surfaceInset = Color(0xFF0F1216),
    hairline = Color(0x1FFFFFFF), hairlineStrong = Color(0x3DFFFFFF),
    textPrimary = Color(0xFFF2F4F7), textSecondary = Color(0xFFB4BCC8), textTertiary = Color(0xFF7D8796),
    heroFill = Color(0xFF12161B), heroBorder = Color(0x29FFFFFF), glowAmbient = Color(0x3340E0B0),
    accent = Color(0xFF40E0B0), accentHover = Color(0xFF7AEBC9), accentMuted = Color(0x2E40E0B0), focusRing = Color(0xFF7AEBC9),
    recovery000 = Color(0xFFE5484D), recovery030 = Color(0xFFF07A3A), recovery055 = Color(0xFFF2C94C), recovery078 = Color(0xFF8BD45E), recovery100 = Color(0xFF3DD68C),
    strain000 = Color(0xFF3B82F6), strain033 = Color(0xFF6366F1), strain066 = Color(0xFFA855F7), strain100 = Color(0xFFEC4899),
    sleepAwake = Color(0xFFF2C94C), sleepLight = Color(0xFF7AA7FF), sleepDeep = Color(0xFF3F51B5), sleepREM = Color(0xFFB37BFF),
    zone1 = Color(0xFF8E9AAF), zone2 = Color(0xFF4FA3F7), zone3 = Color(0xFF3DD68C), zone4 = Color(0xFFF2A93B), zone5 = Color(0xFFE5484D),
    statusPositive = Color(0xFF3DD68C), statusWarning = Color(0xFFF2A93B), statusCritical = Color(0xFFE5484D),
    metricCyan = Color(0xFF38D4E8), metricPurple = Color(0xFFA78BFA), metricAmber = Color(0xFFF5B544), metricRose = Color(0xFFF472B6),
    chargeColor = Color(0xFF3DD68C), chargeDeep = Color(0xFF14805A), chargeBright = Color(0xFF8AF0C2), chargeGlow = Color(0x553DD68C),
    effortColor = Color(0xFF4FA3F7), effortDeep = Color(0xFF1D4F9E), effortBright = Color(0xFF9CCBFF), effortGlow = Color(0x554FA3F7),
    restColor = Color(0xFF9B7BFF), restDeep = Color(0xFF4B2FA8), restBright = Color(0xFFC9B8FF), restGlow = Color(0x559B7BFF),
    stressColor = Color(0xFFF2A93B), stressDeep = Color(0xFFA8541A), stressBright = Color(0xFFFFD58A), stressGlow = Color(0x55F2A93B),
    scenicCenter = Color(0xFF1A2233), scenicEdge = Color(0xFF06080B), scenicStar = Color(0xCCFFFFFF),
    cardFillTop = Color(0xFF1A1E24), cardFillBottom = Color(0xFF121519),
    gold = Color(0xFFD4AF37), goldLight = Color(0xFFF3DE8A), goldDeep = Color(0xFF9C7A1C), goldDeepText = Color(0xFFE8C766), signalYellow = Color(0xFFFFE14D),
    titaniumTop = Color(0xFFE6E8EB), titaniumMid = Color(0xFFB8BDC4), titaniumLow = Color(0xFF7F868F), titaniumDeep = Color(0xFF4A4F56), tipCore = Color(0xFFFFFFFF),
)

/** The light theme: dark text on pale surfaces. [Palette.isLight] checks for this instance. */
val lightTokens = PaletteTokens(
    surfaceBase = Color(0xFFF5F6F8), surfaceRaised = Color(0xFFFFFFFF), surfaceOverlay = Color(0xFFFFFFFF), surfaceInset = Color(0xFFECEEF2),
    hairline = Color(0x1F000000), hairlineStrong = Color(0x3D000000),
    textPrimary = Color(0xFF12151A), textSecondary = Color(0xFF4A5260), textTertiary = Color(0xFF6E7786),
    heroFill = Color(0xFFFFFFFF), heroBorder = Color(0x1F000000), glowAmbient = Color(0x2200A37A),
    accent = Color(0xFF00A37A), accentHover = Color(0xFF00866A), accentMuted = Color(0x2E00A37A), focusRing = Color(0xFF00866A),
    recovery000 = Color(0xFFC9302C), recovery030 = Color(0xFFD9622B), recovery055 = Color(0xFFC99A12), recovery078 = Color(0xFF5FA535), recovery100 = Color(0xFF16A065),
    strain000 = Color(0xFF2563EB), strain033 = Color(0xFF4F46E5), strain066 = Color(0xFF9333EA), strain100 = Color(0xFFDB2777),
    sleepAwake = Color(0xFFC99A12), sleepLight = Color(0xFF4C7FE0), sleepDeep = Color(0xFF283593), sleepREM = Color(0xFF8B4FE0),
    zone1 = Color(0xFF6B7587), zone2 = Color(0xFF2F7FD6), zone3 = Color(0xFF16A065), zone4 = Color(0xFFD9861A), zone5 = Color(0xFFC9302C),
    statusPositive = Color(0xFF16A065), statusWarning = Color(0xFFD9861A), statusCritical = Color(0xFFC9302C),
    metricCyan = Color(0xFF0E9AAE), metricPurple = Color(0xFF7C5CE0), metricAmber = Color(0xFFC9860F), metricRose = Color(0xFFD6457F),
    chargeColor = Color(0xFF16A065), chargeDeep = Color(0xFF0B6B43), chargeBright = Color(0xFF4CD394), chargeGlow = Color(0x4416A065),
    effortColor = Color(0xFF2F7FD6), effortDeep = Color(0xFF17488A), effortBright = Color(0xFF6AAEF5), effortGlow = Color(0x442F7FD6),
    restColor = Color(0xFF7456E0), restDeep = Color(0xFF3F2596), restBright = Color(0xFFA890F5), restGlow = Color(0x447456E0),
    stressColor = Color(0xFFD9861A), stressDeep = Color(0xFF8F4510), stressBright = Color(0xFFF5B95C), stressGlow = Color(0x44D9861A),
    scenicCenter = Color(0xFFDDE6F3), scenicEdge = Color(0xFFF5F6F8), scenicStar = Color(0x66FFFFFF),
    cardFillTop = Color(0xFFFFFFFF), cardFillBottom = Color(0xFFF7F8FA),
    gold = Color(0xFFB8921F), goldLight = Color(0xFFE0C25A), goldDeep = Color(0xFF7D5F0E), goldDeepText = Color(0xFF7D5F0E), signalYellow = Color(0xFFC9A400),
    titaniumTop = Color(0xFF8E949C), titaniumMid = Color(0xFF6C727A), titaniumLow = Color(0xFF4D5259), titaniumDeep = Color(0xFF30343A), tipCore = Color(0xFF12151A),
)

/**
 * The data colors of the Classic chart style, one ramp per theme. [Palette] swaps these in for
 * the data getters while [ChartStyle.CLASSIC] is chosen; surfaces and text stay on the theme.
 */
class ClassicRamp(
    val recovery: List<Pair<Float, Color>>, val strain: List<Pair<Float, Color>>, val stress: List<Pair<Float, Color>>,
    val sleepAwake: Color, val sleepLight: Color, val sleepDeep: Color, val sleepREM: Color,
    val zone1: Color, val zone2: Color, val zone3: Color, val zone4: Color, val zone5: Color,
    val statusPositive: Color, val statusWarning: Color, val statusCritical: Color,
    val metricCyan: Color, val metricPurple: Color, val metricAmber: Color, val metricRose: Color,
    val chargeColor: Color, val chargeDeep: Color, val chargeBright: Color,
    val effortColor: Color, val effortDeep: Color, val effortBright: Color,
    val restColor: Color, val restDeep: Color, val restBright: Color,
    val stressColor: Color, val stressDeep: Color, val stressBright: Color,
)

/**
 * Each ramp is a list of position-to-color pairs with positions rising from 0 to 1, the shape that
 * Compose gradient brushes accept as color stops. The recovery stops at 0.67 and 1 hold the same
 * color, so the top third is flat. The two strain stops are equal, so strain shows one color
 * across its whole range. stressDeep, stressColor and stressBright repeat the stress ramp's stops
 * at 0, 0.5 and 1. The ramp has no glow fields, so glow colors cannot come from it.
 */
val classicDark = ClassicRamp(
    recovery = listOf(0f to Color(0xFFFF0026), 0.34f to Color(0xFFFFDE00), 0.67f to Color(0xFF16EC06), 1f to Color(0xFF16EC06)),
    strain = listOf(0f to Color(0xFF0093E7), 1f to Color(0xFF0093E7)),
    stress = listOf(0f to Color(0xFF16EC06), 0.5f to Color(0xFFFFDE00), 1f to Color(0xFFFF0026)),
    sleepAwake = Color(0xFFFFFFFF), sleepLight = Color(0xFF9AA8B8), sleepDeep = Color(0xFF5B6EE1), sleepREM = Color(0xFFB38CFF),
    zone1 = Color(0xFFB0B0B0), zone2 = Color(0xFF0093E7), zone3 = Color(0xFF16EC06), zone4 = Color(0xFFFF9500), zone5 = Color(0xFFFF0026),
    statusPositive = Color(0xFF16EC06), statusWarning = Color(0xFFFFDE00), statusCritical = Color(0xFFFF0026),
    metricCyan = Color(0xFF00D1FF), metricPurple = Color(0xFFB38CFF), metricAmber = Color(0xFFFFB400), metricRose = Color(0xFFFF6FA8),
    chargeColor = Color(0xFF16EC06), chargeDeep = Color(0xFF0B8A03), chargeBright = Color(0xFF7CFF72),
    effortColor = Color(0xFF0093E7), effortDeep = Color(0xFF005A8E), effortBright = Color(0xFF5CC2FF),
    restColor = Color(0xFF7BA1BB), restDeep = Color(0xFF3E5A70), restBright = Color(0xFFB4CCDD),
    stressColor = Color(0xFFFFDE00), stressDeep = Color(0xFF16EC06), stressBright = Color(0xFFFF0026),
)

/**
 * Matches classicDark stop for stop: recovery at 0, 0.34, 0.67 and 1, strain as one repeated
 * color, and stress at 0, 0.5 and 1. stressDeep, stressColor and stressBright again equal those
 * three stress stops, so changing a stop color means changing the matching field as well.
 */
val classicLight = ClassicRamp(
    recovery = listOf(0f to Color(0xFFD6001F), 0.34f to Color(0xFFC9A800), 0.67f to Color(0xFF0E9E05), 1f to Color(0xFF0E9E05)),
    strain = listOf(0f to Color(0xFF0072B5), 1f to Color(0xFF0072B5)),
    stress = listOf(0f to Color(0xFF0E9E05), 0.5f to Color(0xFFC9A800), 1f to Color(0xFFD6001F)),
    sleepAwake = Color(0xFF5C6670), sleepLight = Color(0xFF7E8C9C), sleepDeep = Color(0xFF3446B8), sleepREM = Color(0xFF7E4FE0),
    zone1 = Color(0xFF8A8A8A), zone2 = Color(0xFF0072B5), zone3 = Color(0xFF0E9E05), zone4 = Color(0xFFD97800), zone5 = Color(0xFFD6001F),
    statusPositive = Color(0xFF0E9E05), statusWarning = Color(0xFFC9A800), statusCritical = Color(0xFFD6001F),
    metricCyan = Color(0xFF0093B5), metricPurple = Color(0xFF7E4FE0), metricAmber = Color(0xFFCC8A00), metricRose = Color(0xFFD6457F),
    chargeColor = Color(0xFF0E9E05), chargeDeep = Color(0xFF076302), chargeBright = Color(0xFF3FCC36),
    effortColor = Color(0xFF0072B5), effortDeep = Color(0xFF00456E), effortBright = Color(0xFF3A9EDB),
    restColor = Color(0xFF56788F), restDeep = Color(0xFF2E4657), restBright = Color(0xFF8AA8BD),
    stressColor = Color(0xFFC9A800), stressDeep = Color(0xFF0E9E05), stressBright = Color(0xFFD6001F),
)
