/*
 * Builds a scrollable wellness screen whose `invoke` is a composable lambda, so an instance can go
 * wherever a `@Composable () -> Unit` is expected. Avatar and diet choices are read once from
 * `HealthYantraWellness.get` by key into remembered `MutableState<String>` holders. The chips and
 * radio buttons read those holders through the private getters and receive them in their click
 * handlers. The other fields and toggles are handed only a storage key and a label. The shared
 * `openState` goes only to the Close button's action.
 */
package com.ixledor.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixledor.R

internal class HealthYantraWellnessEntryContent(private val openState: MutableState<Boolean>) : @Composable () -> Unit {
    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // The modifier order matters: system-bar insets come first, then 24dp of padding, then
        // scrolling, so the content scrolls inside the padded, inset-safe area.
        Column(
            modifier = Modifier.safeDrawingPadding().padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // With `SpaceBetween`, the heading sits at the left and Close at the right on one
            // line; they wrap onto separate lines only when the width runs out, because the item
            // cap is effectively unlimited.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalArrangement = Arrangement.Top,
                maxItemsInEachRow = Int.MAX_VALUE,
            ) {
                Text("Your wellness", style = MaterialTheme.typography.headlineSmall)
                // `remember` has no keys, so the same action object is kept across recompositions;
                // `openState` is a constructor value and cannot change for this instance.
                TextButton(onClick = remember { OpenToggleAction(openState) }, content = { Text("Close") })
            }
            val avatarContext = LocalContext.current
            // The unkeyed `remember` reads storage only on first composition. Later updates are
            // seen only through this state object, not by reading storage again.
            val avatar = remember { mutableStateOf(HealthYantraWellness.get(avatarContext, "avatar")) }
            Text("Body overview", style = MaterialTheme.typography.titleLarge)
            FlowRow(
                horizontalArrangement = Arrangement.Start,
                verticalArrangement = Arrangement.Top,
                maxItemsInEachRow = Int.MAX_VALUE,
            ) {
                for (choice in listOf("Profile default", "Male", "Female")) {
                    FilterChip(
                        // A blank stored value counts as "Profile default"
                        selected = avatarValue(avatar) == choice || avatarValue(avatar).isBlank() && choice == "Profile default",
                        onClick = AvatarChoiceClick(choice, avatarContext, avatar),
                        label = ChipLabel(choice),
                    )
                    // The spacer is a separate `FlowRow` item placed after every chip, including
                    // the last one, so it also takes up width when rows wrap.
                    Spacer(Modifier.width(4.dp))
                }
            }
            Text("Artwork preference does not change health benchmarks.", style = MaterialTheme.typography.bodySmall)
            Text("Food preferences", style = MaterialTheme.typography.titleLarge)
            val ctx = LocalContext.current
            // Uses the same read-once pattern as the avatar, but without a blank fallback. A blank
            // or unknown stored diet leaves every radio button unselected rather than selecting
            // "Not specified".
            val diet = remember {
                mutableStateOf(HealthYantraWellness.get(ctx, "diet"))
            }
            for (choice in listOf("Not specified", "Vegetarian", "Vegan", "Eggetarian", "Non-vegetarian")) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Selection is an exact string match, so the stored text must equal a label
                    // here character for character.
                    RadioButton(selected = dietValue(diet) == choice, onClick = DietChoiceClick(choice, ctx, diet))
                    Text(choice)
                }
            }
            WellnessToggle("halal", "Halal")
            WellnessToggle("kosher", "Kosher")
            WellnessField("allergies", "Allergies & foods to avoid")
            Text("Meal inspiration", style = MaterialTheme.typography.titleLarge)
            val painter = painterResource(R.drawable.hy_meal)
            // Each image fills the width at a fixed height of 190dp. With `Image`'s default
            // `ContentScale.Fit`, the picture is scaled to fit inside that box without cropping.
            Image(
                painter = painter,
                contentDescription = "Balanced meal bowl",
                modifier = Modifier.fillMaxWidth().height(190.dp),
            )
            Text("Build a balanced bowl with a suitable protein, vegetables and grains. Check every ingredient against your preferences and allergies.")
            Text("Movement library", style = MaterialTheme.typography.titleLarge)
            val painter1 = painterResource(R.drawable.hy_strength)
            Image(
                painter = painter1,
                contentDescription = "Strength exercise illustration",
                modifier = Modifier.fillMaxWidth().height(190.dp),
            )
            Text("Strength • choose an effort you can control", style = MaterialTheme.typography.titleMedium)
            val painter2 = painterResource(R.drawable.hy_mobility)
            Image(
                painter = painter2,
                contentDescription = "Gentle mobility illustration",
                modifier = Modifier.fillMaxWidth().height(190.dp),
            )
            Text("Mobility • move gently within a comfortable range", style = MaterialTheme.typography.titleMedium)
            WellnessField("workout", "Ability, equipment & movement preferences")
            Text("Longevity & care", style = MaterialTheme.typography.titleLarge)
            Text("Build consistent sleep, movement, nutrition and recovery habits. Track your own goals without a made-up biological age.")
            WellnessField("goals", "Wellness goals")
            WellnessField("supplements", "Supplement notes — names & questions")
            WellnessField("medicines", "Medication notes — names & questions")
            Text("These are personal notes, not prescriptions or interaction checks. Ask your clinician or pharmacist before changing medicines or supplements.", style = MaterialTheme.typography.bodySmall)
            Text("These notes stay on this device and are not included in backup. Sharing also requires the coach’s health-data consent.", style = MaterialTheme.typography.bodySmall)
            // These three toggles take their own keys, separate from the note fields they refer
            // to, such as `"diet"` and `"workout"`.
            WellnessToggle("shareDiet", "Share diet preferences with coach")
            WellnessToggle("shareCare", "Share care notes with coach")
            WellnessToggle("shareLibrary", "Share movement preferences & library with coach")
            Text("Sharing is off until you enable it. Notes stay on this device otherwise. Changing this setting affects future requests.", style = MaterialTheme.typography.bodySmall)
        }
    }

    /**
     * Reading `.value` during composition subscribes the caller, so a write to `avatar` recomposes
     * the chip selection.
     */
    private fun avatarValue(avatar: MutableState<String>): String {
        return avatar.value
    }

    /**
     * Writing `value` notifies every composable that read this state through `avatarValue`, which
     * moves the highlighted chip.
     */
    internal fun setAvatarValue(avatar: MutableState<String>, value: String) {
        avatar.value = value
    }

    private fun dietValue(diet: MutableState<String>): String {
        return diet.value
    }

    /**
     * Replaces the held diet string; radio buttons that compared against the old value recompose
     * with the new match.
     */
    internal fun setDietValue(diet: MutableState<String>, value: String) {
        diet.value = value
    }
}
