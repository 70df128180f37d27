package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import com.ixledor.R

/** Opens a plan link's route. */
internal class HealthYantraPlanAction(private val nav: NavHostController) : (String) -> Unit {
    override fun invoke(route: String) = nav.navigate(route)
}

/** A button that opens the [query] library ("exercise", "recipe" or "reference") in a dialog. */
@Composable
fun HealthYantraLibraryEntry(query: String) {
    val context = LocalContext.current
    val open = remember { mutableStateOf(false) }
    TextButton(onClick = { open.value = true }) {
        Text(when (query) { "exercise" -> "Open exercise library"; "recipe" -> "Open recipe library"; else -> "Open wellness reference" })
    }
    if (!open.value) return
    val selected = remember { mutableStateOf<String?>(null) }
    val queued = remember { mutableStateOf(false) }
    val search = remember { mutableStateOf("") }
    val model = remember { mutableStateOf("Male") }
    val diet = remember { mutableStateOf("All") }
    val dismiss = { open.value = false }
    Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.padding(16.dp), shape = RoundedCornerShape(Metrics.cardRadius), color = Palette.surfaceBase) {
            HealthYantraLibraryDialogContent(
                query, dismiss, selected, queued, LocalUriHandler.current, { CoachHandoff.pendingPrompt = it },
                context, search, model, diet,
            )()
        }
    }
}

/** An exercise's picture: the chosen [model]'s figure, named for the exercise. */
@Composable
fun ExerciseArtwork(assetStem: String, model: String) = HealthYantraArtwork(
    if (model == "Female") R.drawable.hy_body_female else R.drawable.hy_body_male,
    "$assetStem, $model figure",
    Modifier.fillMaxWidth().height(260.dp),
)

/** A recipe's picture. */
@Composable
fun CatalogArtwork(imageName: String, modifier: Modifier) = HealthYantraArtwork(R.drawable.hy_meal, imageName, modifier)
