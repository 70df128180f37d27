package com.ixledor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.health.connect.client.HealthConnectClient
import com.ixledor.ingest.HealthConnectImporter
import com.ixledor.stubs.HealthConnectStandIn
import com.ixledor.ui.HealthYantraWellness
import com.ixledor.ui.Terms
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): `mvn -Pstart test -Droute=ROUTE` opens the launcher activity on ROUTE
 * (`first-run` for a fresh install), `-Dactivity=preview [-Dempty=true]` opens PulsePreviewActivity.
 * Prints the screen's texts and buttons and writes target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()
    private val healthConnect = HealthConnectStandIn()

    @Test
    fun start() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val route = System.getProperty("route")?.takeIf { it.isNotBlank() } ?: "today"
        val preview = System.getProperty("activity") == "preview"
        val empty = System.getProperty("empty") == "true"
        // -Dappearance=dark|light picks the theme, as Settings > Appearance does.
        System.getProperty("appearance")?.takeIf { it.isNotBlank() }?.let { com.ixledor.ui.AppearancePrefs.set(ctx, com.ixledor.ui.AppearanceMode.valueOf(it.uppercase())) }
        val intent = if (preview) {
            Intent().setClassName(ctx, "com.ixledor.ui.PulsePreviewActivity").putExtra("empty", empty)
        } else {
            Intent(ctx, MainActivity::class.java).also {
                if (route != "first-run") {
                    HealthYantraWellness.set(ctx, "termsAccepted", Terms.CURRENT_VERSION)
                    if (route != "healthyantra_welcome") HealthYantraWellness.set(ctx, "welcomeComplete", "yes")
                }
                // The navigation host opens the destinations named by this extra on top of its start.
                if (route != "first-run" && route != "today" && route != "healthyantra_welcome") {
                    @Suppress("RestrictedApi")
                    val id = NavDestination.createRoute(route).hashCode()
                    it.putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, id))
                }
            }
        }
        // The host's Health Connect, which isn't here, is its stand-in (stubs/), as in the tests.
        HealthConnectImporter.sdkStatusOf = { HealthConnectClient.SDK_AVAILABLE }
        HealthConnectImporter.clientFactory = { healthConnect }
        val name = if (preview) "preview" + if (empty) "-empty" else "" else route
        ActivityScenario.launch<androidx.activity.ComponentActivity>(intent).use { scenario ->
            compose.waitForIdle()
            println("== screen: $name")
            printNode(compose.onRoot().fetchSemanticsNode(), "")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/start-$name.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== screenshot: ${file.absolutePath}")
            }
        }
    }

    private fun printNode(node: SemanticsNode, indent: String) {
        val c = node.config
        val texts = c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val desc = c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val role = c.getOrNull(SemanticsProperties.Role)?.toString()
            ?: if (c.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)) "Clickable" else null
        val edit = c.getOrNull(SemanticsProperties.EditableText)?.text
        val line = listOfNotNull(role?.let { "[$it]" }, texts, desc?.let { "($it)" }, edit?.let { "\"$it\"" })
        val next = if (line.isEmpty()) indent else { println(indent + line.joinToString(" ")); "$indent  " }
        node.children.forEach { printNode(it, next) }
    }
}
