package com.ixledor.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** The screens' shared state and actions, over the application's repository, stores and clients. */
class AppViewModel(app: Application) : AndroidViewModel(app)
