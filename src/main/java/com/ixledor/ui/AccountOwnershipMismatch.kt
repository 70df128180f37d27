package com.ixledor.ui

/**
 * Thrown when a sign-in names another account than the one this phone's data is bound to.
 */
class AccountOwnershipMismatch : Exception()
