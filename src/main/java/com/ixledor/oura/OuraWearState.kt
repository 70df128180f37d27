package com.ixledor.oura

/** Streaming wear state. */
public enum class OuraWearState { WORN, CHARGING, OFF, UNKNOWN }
