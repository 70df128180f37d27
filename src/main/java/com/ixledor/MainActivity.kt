package com.ixledor

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixledor.ui.AppLanguagePrefs
import com.ixledor.ui.AppRoot

/** The launcher activity: shows the app's root (terms gate, welcome, then the tabs). */
class MainActivity : ComponentActivity() {
    // The app's own language, when one is chosen, applies to everything this activity shows.
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(AppLanguagePrefs.wrap(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { AppRoot(viewModel()) } }
    }
}
