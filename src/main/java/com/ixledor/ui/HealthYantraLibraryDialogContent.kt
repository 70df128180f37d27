/*
 * Renders one dialog body that browses a catalog from HealthYantraCatalog: references, exercises
 * or recipes, chosen by kind. The body uses the recipe branch for any kind other than "reference"
 * or "exercise". The caller passes in the MutableState holders, which keep the open item, search
 * text, figure model and diet filter across recomposition. Each branch shows a filtered list until
 * a row sets selected to an item id, and then shows that item's detail. The detail's draft button
 * passes a prompt to onDraft, sets queued and shows a toast, and Back clears selected and queued
 * to return to the list.
 */
package com.ixledor.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.ixledor.ai.HealthYantraCatalog

/**
 * Holds no state of its own, because every value that changes is one of the MutableState
 * parameters, so writes from click handlers recompose invoke. selected holds an item id or null,
 * and query is the free-text search shared by all three lists. model is the figure choice for
 * exercise art, and diet must hold one of the recipe filter labels.
 */
internal class HealthYantraLibraryDialogContent(
    private val kind: String,
    private val dismiss: () -> Unit,
    private val selected: MutableState<String?>,
    private val queued: MutableState<Boolean>,
    private val uriHandler: UriHandler,
    private val onDraft: (String) -> Unit,
    private val context: Context,
    private val query: MutableState<String>,
    private val model: MutableState<String>,
    private val diet: MutableState<String>,
) {
    /**
     * Called like a composable function. The state values it reads subscribe it, so a change to
     * query, selected, diet or model reruns the filters and lookups below.
     */
    @Composable
    operator fun invoke() {
        // Height is capped at 760dp and the column scrolls, so long detail pages such as recipes
        // with many steps stay reachable inside the dialog.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 760.dp)
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1f gives the title the leftover width, so the Close button keeps its
                // natural size on the right.
                Text(
                    when (kind) {
                        "exercise" -> "Exercise library"
                        "recipe" -> "Recipe library"
                        else -> "Wellness reference"
                    },
                    style = NoopType.headline,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = dismiss) { Text("Close") }
            }
            // Back appears only while an item is open. It also clears queued, so the confirmation
            // line from an earlier draft does not carry over to the list.
            if (selected.value != null) {
                TextButton(onClick = { selected.value = null; queued.value = false }) {
                    Text("Back to library")
                }
            }
            // The shared selected id is looked up only in this kind's catalog. A null id, or one
            // not found there, falls through to the searchable list.
            when (kind) {
                "reference" -> {
                    val reference = HealthYantraCatalog.references.firstOrNull { it.id == selected.value }
                    if (reference != null) {
                        Text(reference.category, style = NoopType.subhead)
                        Text(reference.title, style = NoopType.headline)
                        // The section heading depends on the category string. "Diet preferences"
                        // and "Nutrients" get their own labels, and every other category uses the
                        // composition heading.
                        Text(
                            when (reference.category) {
                                "Diet preferences" -> "Diet definition"
                                "Nutrients" -> "Units & food reference"
                                else -> "Composition & label"
                            },
                            style = NoopType.headline,
                        )
                        Text(reference.composition)
                        Text(reference.route, style = NoopType.subhead)
                        Text(reference.labelScope)
                        Text("What the evidence says", style = NoopType.headline)
                        Text(reference.overview)
                        Text("Evidence limitations", style = NoopType.headline)
                        Text(reference.limitations)
                        Text("Before you use a product", style = NoopType.headline)
                        Text(reference.caution)
                        // Passes the stored source string directly to the platform URI handler.
                        TextButton(onClick = {
                            uriHandler.openUri(reference.source)
                        }) { Text("Open source") }
                        Text(
                            "Source reviewed 13 October 2026. Educational summary; not a product recommendation or a prescribing database.",
                            style = NoopType.subhead,
                        )
                        // The prompt embeds the title in lower case. onDraft receives the text,
                        // queued turns on the confirmation at the bottom, and the toast gives
                        // immediate feedback.
                        Button(onClick = {
                            onDraft("Explain ${reference.title.lowercase()} for my current wellness goal in one short paragraph. Do not recommend a product, prescribe a dose, or claim to treat, cure, diagnose, or prevent a condition. Use plain language.")
                            queued.value = true
                            Toast.makeText(context, "Added to Coach draft", Toast.LENGTH_SHORT).show()
                        }) { Text("Draft Coach query") }
                    } else {
                        Text("Ingredient education and trusted sources. Confirm the exact product and suitability with a pharmacist or clinician.", style = NoopType.subhead)
                        OutlinedTextField(
                            value = query.value,
                            onValueChange = { query.value = it },
                            label = { Text("Search supplements") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Matches case-insensitively against title, category and composition
                        // joined by spaces. An empty query is contained in every string, so every
                        // reference is listed.
                        val matches = HealthYantraCatalog.references.filter {
                            (it.title + " " + it.category + " " + it.composition)
                                .contains(query.value, ignoreCase = true)
                        }
                        // Shows empty-state text, and the list below then renders nothing.
                        if (matches.isEmpty()) Text("No matching references")
                        // Choosing a row stores its id. On the next recomposition the lookup above
                        // finds that id and switches to the detail view.
                        matches.forEach { option -> TextButton(onClick = { selected.value = option.id }) { Text(option.title) } }
                    }
                }
                "exercise" -> {
                    // The figure chips sit above both the list and the detail, so the choice can
                    // be made before or after opening an exercise, and it stays in model.
                    Row(verticalAlignment = Alignment.Top) {
                        listOf("Male", "Female").forEach { option ->
                            FilterChip(
                                selected = model.value == option,
                                onClick = { model.value = option },
                                label = { Text(option) },
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                    }
                    val exercise = HealthYantraCatalog.exercises.firstOrNull { it.id == selected.value }
                    if (exercise != null) {
                        Text(exercise.title, style = NoopType.headline)
                        // The artwork comes from the exercise's asset stem together with the
                        // current model value, so toggling the chips redraws it.
                        ExerciseArtwork(exercise.assetStem, model.value)
                        // Only the exercise with id "plank" gets the hold-and-breathing caption,
                        // and every other id gets the movement caption.
                        Text(
                            if (exercise.id == "plank") {
                                "Illustrated hold and breathing phases · keep your alignment steady."
                            } else {
                                "Illustrated movement phases · follow the cues at your own pace."
                            },
                            style = NoopType.subhead,
                        )
                        Text("${exercise.muscles} · ${exercise.equipment}")
                        // orEmpty yields an empty line when trainingNotes has no entry for this
                        // id, instead of failing.
                        Text(HealthYantraCatalog.trainingNotes[exercise.id].orEmpty())
                        Text(HealthYantraCatalog.trainingSafety, style = NoopType.subhead)
                        // Cues are numbered from one, so index 0 prints "1. " before its cue.
                        exercise.cues.forEachIndexed { index, cue ->
                            Text("${index + 1}. $cue")
                        }
                        Button(onClick = {
                            onDraft("Build a safe 20-minute routine using ${exercise.title.lowercase()} for my wellness goal. Start with warm-up and recovery, dose it by RPE and pain, offering a lighter option; do not prescribe a treatment programme.")
                            queued.value = true
                            Toast.makeText(context, "Added to Coach draft", Toast.LENGTH_SHORT).show()
                        }) { Text("Draft Coach query") }
                    } else {
                        OutlinedTextField(
                            value = query.value,
                            onValueChange = { query.value = it },
                            label = { Text("Search exercises") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Example: the query "band" matches an exercise whose joined text is "Row
                        // Back Resistance band", since case is ignored and any substring counts.
                        val matches = HealthYantraCatalog.exercises.filter {
                            (it.title + " " + it.muscles + " " + it.equipment)
                                .contains(query.value, ignoreCase = true)
                        }
                        if (matches.isEmpty()) Text("No matching exercises")
                        matches.forEach { option -> TextButton(onClick = { selected.value = option.id }) { Text(option.title) } }
                    }
                }
                else -> {
                    val recipe = HealthYantraCatalog.recipes.firstOrNull { it.id == selected.value }
                    if (recipe != null) {
                        Text(recipe.title, style = NoopType.headline)
                        // Stretches the image to full width at a fixed height of 220dp.
                        CatalogArtwork(recipe.imageName, Modifier.fillMaxWidth().height(220.dp))
                        Text(recipe.subtitle)
                        // Prints the servings value as is, next to the singular word "serving".
                        Text("${recipe.minutes} min · ${recipe.servings} serving · estimates per serving")
                        Text("${recipe.calories} kcal · ${recipe.proteinGrams} g protein · ${recipe.carbsGrams} g carbs · ${recipe.fatGrams} g fat")
                        Text("Ingredients", style = NoopType.headline)
                        recipe.ingredients.forEach { Text("• $it") }
                        Text("Method", style = NoopType.headline)
                        Text(HealthYantraCatalog.nutritionNotes, style = NoopType.subhead)
                        recipe.steps.forEachIndexed { index, step ->
                            Text("${index + 1}. $step")
                        }
                        Text(recipe.religiousNote, style = NoopType.subhead)
                        // Lower-cases the religious note and inserts it into the prompt after
                        // "my".
                        Button(onClick = {
                            onDraft("Adapt ${recipe.title} for my ${recipe.religiousNote.lowercase()} and confirm the food is checked for allergies, preparation methods and packaged ingredients.")
                            queued.value = true
                            Toast.makeText(context, "Added to Coach draft", Toast.LENGTH_SHORT).show()
                        }) { Text("Draft Coach query") }
                    } else {
                        OutlinedTextField(
                            value = query.value,
                            onValueChange = { query.value = it },
                            label = { Text("Search recipes") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Each pair is a chip label and the tag looked for in dietTags. "All"
                        // carries an empty tag, which the filter below treats as no diet
                        // restriction.
                        val diets = listOf(
                            "All" to "", "Vegetarian" to "vegetarian", "Vegan" to "vegan",
                            "Eggetarian" to "eggitarian", "Non-vegetarian" to "nonvegetarian",
                            "Halal ingredients" to "halal-compatible", "Kosher ingredients" to "kosher-compatible",
                        )
                        // chunked(2) lays out the seven chips two per row, giving rows of 2, 2, 2
                        // and 1.
                        diets.chunked(2).forEach { rowDiets ->
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                                rowDiets.forEach { option ->
                                    FilterChip(
                                        selected = diet.value == option.first,
                                        onClick = { diet.value = option.first },
                                        label = { Text(option.first) },
                                    )
                                }
                            }
                        }
                        Text(
                            "Nutrition is estimated per serving. Ingredient compatibility does not establish halal or kosher certification; check preparation and packaged ingredients.",
                            style = NoopType.subhead,
                        )
                        // first throws NoSuchElementException when diet.value is not one of the
                        // labels above, so the caller must start diet at a label such as "All".
                        val selectedDiet = diets.first { it.first == diet.value }.second
                        // A recipe must pass both checks. The tag check is skipped for an empty
                        // tag, and the text check runs on the title followed directly by the
                        // ingredients joined with ", ". Example: the chip "Vegan" gives the tag
                        // "vegan", so only recipes with that tag whose text contains query.value
                        // remain.
                        val matches = HealthYantraCatalog.recipes.filter {
                            (selectedDiet.isEmpty() || it.dietTags.contains(selectedDiet)) &&
                                (it.title + it.ingredients.joinToString()).contains(query.value, ignoreCase = true)
                        }
                        if (matches.isEmpty()) Text("No matching recipes")
                        matches.forEach { option -> TextButton(onClick = { selected.value = option.id }) { Text(option.title) } }
                    }
                }
            }
            // Any draft button sets queued, and Back is the only control here that clears it. The
            // message therefore stays visible while the detail is open.
            if (queued.value) {
                Text("Added to your Coach draft. Open Coach, review and tap Send.", color = Palette.accent)
            }
        }
    }
}
