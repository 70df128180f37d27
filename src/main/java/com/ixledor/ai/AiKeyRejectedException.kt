package com.ixledor.ai

/**
 * Signals that the provider rejected the saved API key.
 */
class AiKeyRejectedException(message: String) : Exception(message)
