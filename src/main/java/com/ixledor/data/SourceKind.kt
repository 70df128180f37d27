package com.ixledor.data

/** The kind of source a device's samples come from. */
enum class SourceKind { WHOOP, OURA, STANDARD_HR, FTMS, HUAMI }
