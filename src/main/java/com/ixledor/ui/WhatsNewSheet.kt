/*
 * Shows a full-screen sheet of release notes: a header with a close button over a scenic
 * background, a scrolling list of cards, and a footer close button. The list is filled by a single
 * content lambda that emits an overline, one card per entry in AppChangelog.releases, the
 * expectations card, and then one card per entry in AppChangelog.archive. The sheet keeps no state
 * of its own, and both close controls call the same onClose that the caller passes in. Hairlines
 * separate the header, the list and the footer.
 */
package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Adds exactly one item, the expectations card, and is run inside the list scope so that the card
 * sits between the current releases and the archive.
 */
private val WhatsNewAfterReleases: LazyListScope.() -> Unit = {
    item { ExpectationsCard() }
}

/**
 * The emit order sets the on-screen order: overline, current releases, expectations card, archive;
 * reordering these calls reorders the sheet.
 */
private val whatsNewSheetContent: LazyListScope.() -> Unit = {
    item { Overline(uiString(com.ixledor.R.string.l10n_whats_new_sheet_current_release_1aec673f)) }
    val releaseIterator = AppChangelog.releases.iterator()
    while (releaseIterator.hasNext()) {
        // Declared inside the loop, so each item lambda captures its own release rather than a
        // shared variable.
        val release = releaseIterator.next()
        item { ReleaseCard(release) }
    }
    WhatsNewAfterReleases.invoke(this)
    val archiveIterator = AppChangelog.archive.iterator()
    while (archiveIterator.hasNext()) {
        // Archived releases get the same ReleaseCard as current ones, so they differ only by their
        // place below the expectations card.
        val release = archiveIterator.next()
        item { ReleaseCard(release) }
    }
}
/**
 * Uses the same close string as the footer label, here as the icon's content description for
 * accessibility.
 */
private val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = uiString(com.ixledor.R.string.l10n_whats_new_sheet_close_cf90d019), tint = Palette.textPrimary) }
private val expectationsContent: @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SourceBadge(
                uiString(com.ixledor.R.string.l10n_whats_new_sheet_current_m12_0_0_e0b857a1),
                Palette.accent
            )
            Text(
                uiString(com.ixledor.R.string.l10n_whats_new_sheet_what_to_expect_current_build_66ad330d),
                color = Palette.textPrimary,
                style = NoopType.headline
            )
        }
        // The four body strings appear in list order, each prefixed by a bullet character and two
        // spaces.
        listOf(
            uiString(com.ixledor.R.string.l10n_whats_new_sheet_body_0f00de7b),
            uiString(com.ixledor.R.string.l10n_whats_new_sheet_body_9015e170),
            uiString(com.ixledor.R.string.l10n_whats_new_sheet_body_b62d84d2),
            uiString(com.ixledor.R.string.l10n_whats_new_sheet_body_006b4674)
        ).forEach { line -> Text("\u2022  $line", color = Palette.textSecondary, style = NoopType.subhead) }
    }
}
/**
 * Typed with a RowScope receiver because Button lays out its content in a row.
 */
private val closeLabel: @Composable RowScope.() -> Unit = { Text(uiString(com.ixledor.R.string.l10n_whats_new_sheet_close_cf90d019)) }

@Composable
fun WhatsNewSheet(onClose: () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = Palette.surfaceBase) {
        Column(Modifier.fillMaxSize()) {
            Box {
                // matchParentSize sizes the background to the Box without adding to its measured
                // size, so the header alone decides the height.
                ScenicHeroBackground(Modifier.matchParentSize(), DomainTheme.Charge, 28)
                Header(onClose)
            }
            Hairline()
            // weight(1f) gives the list whatever height is left after the header, hairlines and
            // footer, so the footer stays at the bottom and only the list scrolls.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(Metrics.sectionGap),
                content = whatsNewSheetContent
            )
            Hairline()
            Footer(onClose)
        }
    }
}

@Composable
private fun Header(onClose: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Takes the row width left over after the 36dp close button, so long text wraps instead of
        // pushing the button off-screen.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Overline("Upstream release history", color = Palette.textTertiary)
            Text("Source version 12.0.0", color = Palette.textPrimary, style = NoopType.display(26f))
            Text(
                uiString(com.ixledor.R.string.l10n_whats_new_sheet_release_notes_cd5af734),
                color = Palette.textSecondary,
                style = NoopType.caption
            )
        }
        IconButton(onClick = onClose, modifier = Modifier.size(36.dp), content = closeIcon)
    }
}

@Composable
internal fun ExpectationsCard() {
    // Unlike ReleaseCard, this card always passes Palette.accent as its accent.
    NoopCard(padding = 20.dp, accent = Palette.accent) { expectationsContent() }
}

@Composable
internal fun ReleaseCard(release: AppChangelog.Release, isLatest: Boolean = false) {
    // Only the latest release gets the accent highlight.
    NoopCard(padding = 20.dp, accent = if (isLatest) Palette.accent else null) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Prefixes the version with "v"; a version of "12.0.0" shows as "v12.0.0".
                SourceBadge("v" + release.version)
                // The title takes the weighted width, which keeps the date at its natural width
                // against the right edge.
                Text(
                    release.title,
                    modifier = Modifier.weight(1f),
                    color = Palette.textPrimary,
                    style = NoopType.headline
                )
                Text(release.date, color = Palette.textTertiary, style = NoopType.caption)
            }
            // Adds one row per item; if items is empty, only the header row is shown.
            for (item in release.items) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Bullet dot, nudged down to line up with the first text line.
                    Box(
                        Modifier.padding(top = 7.dp)
                            .size(5.dp)
                            .clip(CircleShape)
                            .background(Palette.accent)
                    )
                    // weight(1f) lets long item text wrap within the width left beside the dot.
                    Text(
                        item,
                        modifier = Modifier.weight(1f),
                        color = Palette.textSecondary,
                        style = NoopType.subhead
                    )
                }
            }
        }
    }
}

@Composable
private fun Footer(onClose: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.End
    ) {
        // The content colour is surfaceBase so that the label contrasts with the accent fill.
        Button(
            onClick = onClose,
            colors = ButtonDefaults.buttonColors(
                containerColor = Palette.accent,
                contentColor = Palette.surfaceBase
            ),
            content = closeLabel
        )
    }
}

@Composable
private fun Hairline() {
    // A full-width 1dp line in the hairline colour, used as a divider above and below the list.
    Box(Modifier.fillMaxWidth().height(1.dp).background(Palette.hairline))
}
