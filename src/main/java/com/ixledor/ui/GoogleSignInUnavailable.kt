/*
 * Signals that configuration disables Google sign-in or lacks a valid client id.
 */
package com.ixledor.ui

class GoogleSignInUnavailable : Exception()
