/*
 * Holds one chat thread: its messages, archive flag, update time and scope label.
 */
package com.ixledor.ui

import com.ixledor.ai.ChatMsg

data class HealthYantraConversation(
    val id: String,
    val title: String,
    val archived: Boolean,
    val updated: Long,
    val messages: List<ChatMsg>,
    val scope: String = "legacy-unassigned",
)
