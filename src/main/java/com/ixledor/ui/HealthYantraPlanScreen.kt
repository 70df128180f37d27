/*
 * Builds the plan screen inside ScreenScaffold as three cards: a tracking artwork, a movement
 * section with artwork, text, an exercise library entry and links, and a card of further links.
 * Every link is a PlanLink whose click calls onNavigate with a Destination route. Each click
 * lambda is wrapped in remember keyed on onNavigate.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixledor.R

@Composable
fun HealthYantraPlanScreen(onNavigate: (String) -> Unit) {
    ScreenScaffold(
        title = "Your plan",
        subtitle = "Small steps, guided by your own health data",
    ) {
        NoopCard {
            HealthYantraArtwork(
                resource = R.drawable.hy_mindful_tracking,
                description = "Mindful movement and tracking",
            )
        }
        NoopCard {
            HealthYantraArtwork(
                resource = R.drawable.hy_strength,
                description = "Strength workout inspiration",
                modifier = Modifier.fillMaxWidth().height(180.dp),
            )
            Text("Move with intention", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Review recorded workouts or build a plan with your coach. Images are inspiration, not exercise prescriptions.",
            )
            HealthYantraLibraryEntry(query = "exercise")
            // Keying remember on onNavigate keeps the same lambda across recompositions, so
            // PlanLink's onClick stays stable. If the caller passes a new onNavigate, a new lambda
            // is built, so the old callback is never kept.
            val onWorkouts = remember(onNavigate) { { onNavigate(Destination.Workouts.route) } }
            PlanLink("Workouts", R.drawable.fa_dumbbell, onWorkouts)
            val onIntervals = remember(onNavigate) { { onNavigate(Destination.Intervals.route) } }
            PlanLink("Intervals", R.drawable.fa_stopwatch, onIntervals)
        }
        NoopCard {
            val onCoach = remember(onNavigate) { { onNavigate(Destination.Coach.route) } }
            PlanLink("Talk to your coach", R.drawable.fa_comments, onCoach)
            val onSleep = remember(onNavigate) { { onNavigate(Destination.Sleep.route) } }
            PlanLink("Sleep and recovery", R.drawable.fa_moon, onSleep)
            val onHydration = remember(onNavigate) { { onNavigate(Destination.Hydration.route) } }
            PlanLink("Hydration", R.drawable.fa_droplet, onHydration)
            val onBreathe = remember(onNavigate) { { onNavigate(Destination.Breathe.route) } }
            PlanLink("Breathing", R.drawable.fa_wind, onBreathe)
            val onInsights = remember(onNavigate) { { onNavigate(Destination.Insights.route) } }
            // The Journal label opens the Insights route, not a destination of its own.
            PlanLink("Journal", R.drawable.fa_calendar_check, onInsights)
        }
    }
}

@Composable
private fun PlanLink(label: String, icon: Int, onClick: () -> Unit) {
    // TextButton content runs in a RowScope, which is what allows weight on the label. The icon is
    // fixed at 20dp, then a 12dp gap. The label fills the remaining width, which pushes the arrow
    // to the trailing edge.
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        // Both icons have a null contentDescription, so accessibility services announce only the
        // label text.
        HealthYantraIcon(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(label, modifier = Modifier.weight(1f))
        HealthYantraIcon(painter = painterResource(R.drawable.fa_arrow_right), contentDescription = null, modifier = Modifier.size(16.dp))
    }
}
