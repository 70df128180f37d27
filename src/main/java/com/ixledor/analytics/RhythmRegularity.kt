package com.ixledor.analytics

/**
 * The UI-safe reading for one screened window. Deliberately narrow and
 * non-diagnostic.
 *
 *  - [STEADY] — a clean run.
 *  - [OCCASIONAL_ECTOPY] — occasional ectopic beats.
 *  - [VARIED] — varied rhythm.
 *  - [UNREADABLE] — the window can't be read honestly; NOOP declines rather
 *    than misclassifies.
 */
enum class RhythmRegularity(val raw: String) {
    /**
     * Anything reading the string form sees only raw. Renaming a constant leaves that form
     * unchanged.
     */
    STEADY("steady"),
    OCCASIONAL_ECTOPY("occasionalEctopy"),
    VARIED("varied"),
    UNREADABLE("unreadable"),
}
