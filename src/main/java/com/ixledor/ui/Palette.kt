package com.ixledor.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Design tokens for Compose. Sampling helpers let call sites paint UI with
 * palette-aware colors from a continuous value (recovery 0..100, strain
 * 0..100, fraction 0..1).
 *
 * Every theme color getter below reads [active], so the whole design system
 * flips by swapping one slot. Data colors additionally switch to the classic
 * ramp when the Classic chart style is selected.
 *
 * The accent is a choice, not a constant: it resolves the chosen
 * [AccentColor] (via [AccentPrefs]) — the default mint, a fixed blue, or a
 * user hex — per the active theme.
 */
object Palette {
    /** The active token set; observable state so reads recompose on change. */
    internal var active: PaletteTokens by mutableStateOf(darkTokens)

    /**
     * This is an identity check, so only the lightTokens instance counts as light. Any other token
     * set picks the dark blues and the dark classic ramp.
     */
    fun isLight(): Boolean = active === lightTokens

    /**
     * True when the user selected the Classic chart style. The data-coloring
     * getters below then swap to the [classic] ramp. This keys off
     * [ChartStylePrefs] (the content palette), not [AccentPrefs].
     */
    val isClassic: Boolean
        get() = ChartStylePrefs.style == ChartStyle.CLASSIC

    private val classic: ClassicRamp get() = if (isLight()) classicLight else classicDark

    // Backgrounds
    val surfaceBase: Color get() = active.surfaceBase
    val surfaceRaised: Color get() = active.surfaceRaised
    val surfaceOverlay: Color get() = active.surfaceOverlay
    val surfaceInset: Color get() = active.surfaceInset

    // Hairlines
    val hairline: Color get() = active.hairline
    val hairlineStrong: Color get() = active.hairlineStrong

    // Text
    val textPrimary: Color get() = active.textPrimary
    val textSecondary: Color get() = active.textSecondary
    val textTertiary: Color get() = active.textTertiary
    /**
     * This is fixed and doesn't read active, so it stays the same across themes and doesn't
     * recompose on a theme swap.
     */
    val onDarkSecondary: Color = Color(0xFFC8CFD8)

    // Hero panel: fill, rim, one ambient glow.
    val heroFill: Color get() = active.heroFill
    val heroBorder: Color get() = active.heroBorder
    val glowAmbient: Color get() = active.glowAmbient

    /** Opacity applied to disabled content. */
    const val disabledOpacity = 0.45f

    // Accent

    /**
     * Semantic accent — a choice per [AccentPrefs.color], not a hardcode.
     * Mint returns the active theme's accent, Whoop Blue returns a fixed blue
     * per theme, Custom builds ramps around the user's hex
     * ([AccentColor.lighten] for hover, same color at 18% for muted).
     */
    val accent: Color
        get() = when (AccentPrefs.color) {
            AccentColor.MINT -> active.accent
            // These two blues are repeated in accentMuted and must change together.
            AccentColor.WHOOP_BLUE -> Color(if (isLight()) 0xFF234F9E else 0xFF60A0E0)
            AccentColor.CUSTOM -> AccentColor.parseHex(AccentPrefs.customHex, active.accent)
        }
    val accentHover: Color
        get() = when (AccentPrefs.color) {
            AccentColor.MINT -> active.accentHover
            AccentColor.WHOOP_BLUE ->
                Color(if (isLight()) 0xFF3A6FC0 else 0xFF8FBEEC)
            // No theme is passed here, so the custom hover is the same in light and dark.
            AccentColor.CUSTOM -> AccentColor.lighten(AccentPrefs.customHex)
        }
    val accentMuted: Color
        get() = when (AccentPrefs.color) {
            AccentColor.MINT -> active.accentMuted
            AccentColor.WHOOP_BLUE ->
                Color(if (isLight()) 0xFF234F9E else 0xFF60A0E0).copy(alpha = 0.18f)
            AccentColor.CUSTOM ->
                AccentColor.parseHex(AccentPrefs.customHex, active.accent).copy(alpha = 0.18f)
        }
    // Mint keeps the fixed theme ring; non-mint accents ring in the accent itself.
    val focusRing: Color
        get() = if (AccentPrefs.color == AccentColor.MINT) active.focusRing else accent

    // Recovery anchors
    val recovery000: Color get() = active.recovery000      // 0%
    val recovery030: Color get() = active.recovery030      // 30%
    val recovery055: Color get() = active.recovery055      // 55%
    val recovery078: Color get() = active.recovery078      // 78%
    val recovery100: Color get() = active.recovery100      // 100%

    /** Ordered recovery stops for gradient brushes. Positions in 0..1. */
    val recoveryStops: List<Pair<Float, Color>> get() =
        if (isClassic) classic.recovery else listOf(
            0f to recovery000,
            0.30f to recovery030,
            0.55f to recovery055,
            0.78f to recovery078,
            1f to recovery100,
        )

    // Strain anchors
    val strain000: Color get() = active.strain000
    val strain033: Color get() = active.strain033
    val strain066: Color get() = active.strain066
    val strain100: Color get() = active.strain100

    /**
     * Example: strain 50 gives 0.5, which lies between 0.33 and 0.66, so local = 0.17 / 0.33 ≈
     * 0.52.
     */
    val strainStops: List<Pair<Float, Color>> get() =
        if (isClassic) classic.strain else listOf(
            0f to strain000,
            0.33f to strain033,
            0.66f to strain066,
            1f to strain100,
        )

    // Sleep stages
    val sleepAwake: Color get() = if (isClassic) classic.sleepAwake else active.sleepAwake
    val sleepLight: Color get() = if (isClassic) classic.sleepLight else active.sleepLight
    val sleepDeep: Color get() = if (isClassic) classic.sleepDeep else active.sleepDeep
    val sleepREM: Color get() = if (isClassic) classic.sleepREM else active.sleepREM

    // HR zones. zone1 is listed twice so the list can be indexed by zone number.
    val zone1: Color get() = if (isClassic) classic.zone1 else active.zone1
    val zone2: Color get() = if (isClassic) classic.zone2 else active.zone2
    val zone3: Color get() = if (isClassic) classic.zone3 else active.zone3
    val zone4: Color get() = if (isClassic) classic.zone4 else active.zone4
    val zone5: Color get() = if (isClassic) classic.zone5 else active.zone5
    val hrZones: List<Color> get() = listOf(zone1, zone1, zone2, zone3, zone4, zone5)

    // Semantic status
    val statusPositive: Color get() = if (isClassic) classic.statusPositive else active.statusPositive
    val statusWarning: Color get() = if (isClassic) classic.statusWarning else active.statusWarning
    val statusCritical: Color get() = if (isClassic) classic.statusCritical else active.statusCritical

    // Neutral metrics
    val metricCyan: Color get() = if (isClassic) classic.metricCyan else active.metricCyan
    val metricPurple: Color get() = if (isClassic) classic.metricPurple else active.metricPurple
    val metricAmber: Color get() = if (isClassic) classic.metricAmber else active.metricAmber
    val metricRose: Color get() = if (isClassic) classic.metricRose else active.metricRose

    // -- Ring data colors + gradient stops --
    // Charge. In classic style the glow reuses the base color.
    val chargeColor: Color get() = if (isClassic) classic.chargeColor else active.chargeColor
    val chargeDeep: Color get() = if (isClassic) classic.chargeDeep else active.chargeDeep
    val chargeBright: Color get() = if (isClassic) classic.chargeBright else active.chargeBright
    val chargeGlow: Color get() = if (isClassic) classic.chargeColor else active.chargeGlow

    // Effort (strain).
    val effortColor: Color get() = if (isClassic) classic.effortColor else active.effortColor
    val effortDeep: Color get() = if (isClassic) classic.effortDeep else active.effortDeep
    val effortBright: Color get() = if (isClassic) classic.effortBright else active.effortBright
    val effortGlow: Color get() = if (isClassic) classic.effortColor else active.effortGlow

    // Rest (sleep).
    val restColor: Color get() = if (isClassic) classic.restColor else active.restColor
    val restDeep: Color get() = if (isClassic) classic.restDeep else active.restDeep
    val restBright: Color get() = if (isClassic) classic.restBright else active.restBright
    val restGlow: Color get() = if (isClassic) classic.restColor else active.restGlow
    /**
     * Classic draws the rest line in the base color and the default style uses the bright one.
     */
    val restLine: Color get() = if (isClassic) restColor else restBright

    // Stress.
    val stressColor: Color get() = if (isClassic) classic.stressColor else active.stressColor
    val stressDeep: Color get() = if (isClassic) classic.stressDeep else active.stressDeep
    val stressBright: Color get() = if (isClassic) classic.stressBright else active.stressBright
    val stressGlow: Color get() = if (isClassic) classic.stressColor else active.stressGlow

    // Per-ring linear-gradient backdrops (deep -> bright; stress adds its base
    // color in the middle).
    val chargeGradientStops: List<Pair<Float, Color>>
        get() =
            listOf(0f to chargeDeep, 1f to chargeBright)

    val effortGradientStops: List<Pair<Float, Color>>
        get() =
            listOf(0f to effortDeep, 1f to effortBright)

    val restGradientStops: List<Pair<Float, Color>>
        get() =
            listOf(0f to restDeep, 1f to restBright)

    /**
     * Unlike the other rings, stress swaps in the whole classic stop list, so classic stress
     * positions may differ from 0, 0.5 and 1.
     */
    val stressGradientStops: List<Pair<Float, Color>>
        get() = if (isClassic) classic.stress else listOf(
            0f to stressDeep,
            0.5f to stressColor,
            1f to stressBright,
        )

    // Scenic backdrop: center, edge, stars.
    val scenicCenter: Color get() = active.scenicCenter
    val scenicEdge: Color get() = active.scenicEdge
    val scenicStar: Color get() = active.scenicStar

    // Card fill gradient (top -> bottom).
    val cardFillTop: Color get() = active.cardFillTop
    val cardFillBottom: Color get() = active.cardFillBottom

    // Chart accents.
    val gold: Color get() = active.gold
    val goldLight: Color get() = active.goldLight
    val goldDeep: Color get() = active.goldDeep
    val goldDeepText: Color get() = active.goldDeepText
    val signalYellow: Color get() = active.signalYellow
    val goldGradient: List<Pair<Float, Color>>
        get() = listOf(0f to goldLight, 0.5f to gold, 1f to goldDeep)

    // Titanium gradient.
    val titaniumTop: Color get() = active.titaniumTop
    val titaniumMid: Color get() = active.titaniumMid
    val titaniumLow: Color get() = active.titaniumLow
    val titaniumDeep: Color get() = active.titaniumDeep
    val tipCore: Color get() = active.tipCore
    val titaniumGradient: List<Pair<Float, Color>>
        get() = listOf(
            0f to titaniumTop,
            0.4f to titaniumMid,
            0.75f to titaniumLow,
            1f to titaniumDeep,
        )

    // ---- Sampling helpers ----

    /** Linear sample along the palette at [position] in 0..1. */
    fun sample(stops: List<Pair<Float, Color>>, position: Float): Color {
        // No stops gives transparent and one stop gives that color, so the loop below always has
        // at least one pair to scan.
        if (stops.isEmpty()) return Color.Transparent
        if (stops.size == 1) return stops.first().second
        // Callers may pass out-of-range values. recoveryColor(150.0) reaches here as 1.5 and
        // clamps to the last stop.
        val clamped = position.coerceIn(0f, 1f)
        // Find surrounding pair
        var lo = stops.first()
        var hi = stops.last()
        for (i in 0 until stops.size - 1) {
            val a = stops[i]
            val b = stops[i + 1]
            // The first segment whose range holds the position wins, so a position exactly on a
            // stop (0.30 for recovery) takes the lower segment at local = 1. Both segments give
            // that stop's color there. If no segment matches, lo and hi stay as the first and last
            // stops. That happens when stops are out of order or don't begin at 0 and end at 1.
            if (clamped >= a.first && clamped <= b.first) {
                lo = a
                hi = b
                break
            }
        }
        val span = hi.first - lo.first
        // Duplicate positions give a zero span, and the lower stop's color is returned. Example:
        // recovery 42 gives 0.42, which falls between 0.30 and 0.55, so local = (0.42 - 0.30) /
        // 0.25 = 0.48.
        val local = if (span > 0f) (clamped - lo.first) / span else 0f
        return lerp(lo.second, hi.second, local)
    }

    /** Sample recovery 0..100 into the recovery gradient. */
    fun recoveryColor(score: Double): Color = sample(recoveryStops, (score / 100.0).toFloat())

    /** Sample strain 0..100 into the strain gradient. */
    fun strainColor(strain: Double): Color = sample(strainStops, (strain / 100.0).toFloat())

    /**
     * Effort tint 0..1. Charts pass their own values normalised to 0..1;
     * we sample over the strain gradient.
     */
    fun effortTint(fraction: Double): Color = sample(strainStops, fraction.coerceIn(0.0, 1.0).toFloat())

    /** Discrete semantic state buckets for the recovery ring underline. */
    fun recoveryState(score: Double): String = when {
        // Bounds are exclusive above, so 25 is LOW and 88 is PEAK. A NaN score fails every
        // comparison and lands in PEAK.
        score < 25 -> "DEPLETED"
        score < 50 -> "LOW"
        score < 70 -> "MODERATE"
        score < 88 -> "PRIMED"
        else -> "PEAK"
    }

    /** Per-zone HR colors, zone1 through zone5; out-of-range zones are clamped. */
    fun hrZoneColor(zone: Int): Color = hrZones[zone.coerceIn(1, 5)]

    // ---- Convenience brush builders ----

    fun recoveryBrush(): Brush = Brush.horizontalGradient(*recoveryStops.toTypedArray())

    fun strainBrush(): Brush = Brush.horizontalGradient(*strainStops.toTypedArray())

    // ---- Interpolation ----

    private fun lerp(a: Color, b: Color, t: Float): Color {
        // This clamps again because sample can pass a local outside 0..1 when lo and hi fall back
        // to the end stops. The channels and alpha are blended straight, with no gamma correction.
        val tt = t.coerceIn(0f, 1f)
        return Color(
            red = a.red + (b.red - a.red) * tt,
            green = a.green + (b.green - a.green) * tt,
            blue = a.blue + (b.blue - a.blue) * tt,
            alpha = a.alpha + (b.alpha - a.alpha) * tt,
        )
    }
}
