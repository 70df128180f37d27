package com.ixledor.oura

/** A key that can't be used to authenticate with the ring. */
class OuraAuthException(message: String) : Exception(message)
