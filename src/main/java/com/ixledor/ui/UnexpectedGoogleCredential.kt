package com.ixledor.ui

/**
 * Thrown when the account picker returns no usable Google ID token.
 */
class UnexpectedGoogleCredential : Exception()
