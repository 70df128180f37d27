package com.ixledor

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixledor.data.SecurePrefs
import com.ixledor.ui.AppLanguagePrefs
import com.ixledor.ui.AppRoot
import com.ixledor.ui.HealthyantraStartupGate
import com.ixledor.ui.PaletteTheme

/** The launcher activity: shows the app's root (terms gate, welcome, then the tabs), behind the account gate when signed in. */
class MainActivity : ComponentActivity() {
    // The app's own language, when one is chosen, applies to everything this activity shows.
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(AppLanguagePrefs.wrap(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A phone that holds an account session opens through the startup gate, which checks the session with the
        // service first; one that continues locally opens straight away.
        val gated = SecurePrefs.of(this, "healthyantra_account").getString("token", null) != null
        val app: @Composable () -> Unit = { AppRoot(viewModel()) }
        setContent { PaletteTheme { if (gated) HealthyantraStartupGate(app) else app() } }
    }
}
