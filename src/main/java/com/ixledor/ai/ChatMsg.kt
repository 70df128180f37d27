package com.ixledor.ai

import java.util.UUID

/** One chat turn; role is "user" or "assistant". */
data class ChatMsg(
    val id: String = UUID.randomUUID().toString(),
    val role: String,
    val text: String,
)
