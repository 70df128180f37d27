/*
 * Sign-in progress stages in call order, each carrying its user-facing status text.
 */
package com.ixledor.ui

enum class GoogleSignInStage(val message: String) {
    Preparing("Preparing Google sign-in…"),
    ChoosingAccount("Choose your Google account to continue."),
    Verifying("Verifying your Google account…"),
    Saving("Securing your AROGYANTRA account…"),
}
