/*
 * Renders a full-screen agreement page: a fixed title and subtitle, a scrollable body with each
 * heading/body pair from Terms.points, one checkbox per entry in Terms.attestations, and a button
 * pinned below that calls onAccept. Checkbox state lives in a remembered list indexed in step with
 * the attestations. The button's enabled flag is recomputed from that list on each recomposition.
 * The screen records nothing itself; what acceptance means is left to onAccept.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * Full-screen terms gate. The accept button is enabled only once every attestation is checked.
 */
@Composable
fun TermsGateScreen(onAccept: () -> Unit) {
    val att = Terms.attestations
    // The list is sized from att once and kept by remember without keys, so it survives
    // recomposition but is not resized if Terms.attestations changes length, and it resets if the
    // screen leaves composition.
    val checks = remember { mutableStateListOf(*Array(att.size) { false }) }
    // Reading the snapshot list here subscribes this scope, so toggling any box recomposes and
    // refreshes the button. With zero attestations, all returns true and the button starts
    // enabled.
    val allAccepted = checks.all { it }

    Surface(Modifier.fillMaxSize(), color = Palette.surfaceBase) {
        Column(Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
            Spacer(Modifier.height(40.dp))
            Text(stringResource(R.string.hy_terms_v3_title), color = Palette.textPrimary, style = NoopType.title1)
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.hy_terms_v3_subtitle),
                color = Palette.textSecondary, style = NoopType.subhead,
            )
            Spacer(Modifier.height(20.dp))

            // weight(1f) gives the scroll area only the height left after the header and button,
            // so the button stays on screen however long the terms are.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                for ((head, body) in Terms.points) {
                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(stringResource(head), color = Palette.textPrimary, style = NoopType.headline)
                        Text(stringResource(body), color = Palette.textSecondary, style = NoopType.footnote)
                    }
                }

                Text(stringResource(R.string.hy_terms_v3_attest_head),
                    color = Palette.textSecondary, style = NoopType.subhead)
                // checks[i] assumes checks is the same length as att; both come from the same list
                // at first composition.
                att.forEachIndexed { i, strRes ->
                    Row(verticalAlignment = Alignment.Top) {
                        Checkbox(
                            checked = checks[i],
                            onCheckedChange = { checks[i] = it },
                            colors = CheckboxDefaults.colors(checkedColor = Palette.accent),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            stringResource(strRes),
                            color = Palette.textPrimary, style = NoopType.footnote,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                }
                Text(stringResource(R.string.hy_terms_v3_footer),
                    color = Palette.textTertiary, style = NoopType.footnote)
            }

            Spacer(Modifier.height(12.dp))
            // Once enabled, every tap calls onAccept again; nothing here blocks repeated calls.
            Button(
                onClick = onAccept,
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                enabled = allAccepted,
                colors = ButtonDefaults.buttonColors(containerColor = Palette.accent),
            ) { Text(stringResource(R.string.hy_escalation_accept)) }
        }
    }
}
