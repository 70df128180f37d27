package com.ixledor.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored coach chat message, ordered by orderIndex.
 */
@Entity(
    tableName = "coachMessage",
)
data class CoachMessageRow(
    @PrimaryKey val id: String,
    val role: String,
    val text: String,
    val provider: String,
    val createdAt: Long,
    val orderIndex: Int,
)
