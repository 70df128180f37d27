package com.ixledor.data

// The lifecycle of a paired strap row.
enum class DeviceStatus { active, paired, archived }
