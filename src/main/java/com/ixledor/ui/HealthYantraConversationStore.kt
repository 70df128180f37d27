/*
 * Stores all conversation threads as a single JSON array string, read and written through two
 * injected functions; the Context constructor binds those functions to one private
 * SharedPreferences key. read parses the whole array and returns the conversations sorted newest
 * first. save and delete each re-read the full list, change it by id and rewrite all of it, so
 * every change is a read-modify-write of the entire history. Any parse error makes read throw, and
 * because save and delete call read first, they stop before anything is written.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.ai.ChatMsg
import org.json.JSONArray
import org.json.JSONObject

/**
 * Storage is reached only through these two functions; a false result from writeRaw is turned into
 * an exception by write.
 */
class HealthYantraConversationStore(
    private val readRaw: () -> String?,
    private val writeRaw: (String) -> Boolean,
) {
    /**
     * Both lambdas use the same preferences file and key; commit writes synchronously and returns
     * whether it succeeded, and write checks that result.
     */
    constructor(context: Context) : this(
        readRaw = {
            context.getSharedPreferences("healthyantra_conversations", Context.MODE_PRIVATE)
                .getString("threads", "[]")
        },
        writeRaw = { raw ->
            context.getSharedPreferences("healthyantra_conversations", Context.MODE_PRIVATE)
                .edit()
                .putString("threads", raw)
                .commit()
        },
    )

    fun read(): List<HealthYantraConversation> = runCatching {
        // A null raw value is parsed as an empty array, so read returns an empty list.
        val array = JSONArray(readRaw() ?: "[]")
        buildList {
            for (threadIndex in 0 until array.length()) {
                val item = array.getJSONObject(threadIndex)
                val messagesArray = item.getJSONArray("messages")
                // A missing id, title or messages field makes the whole read fail; archived,
                // updated and scope fall back to false, 0 and the legacy scope.
                add(
                    HealthYantraConversation(
                        id = item.getString("id"),
                        title = item.getString("title"),
                        archived = item.optBoolean("archived"),
                        updated = item.optLong("updated"),
                        scope = item.optString("scope", "legacy-unassigned"),
                        messages = buildList {
                            for (messageIndex in 0 until messagesArray.length()) {
                                val messageJson = messagesArray.getJSONObject(messageIndex)
                                add(
                                    ChatMsg(
                                        id = messageJson.getString("id"),
                                        role = messageJson.getString("role"),
                                        text = messageJson.getString("text"),
                                    ),
                                )
                            }
                        },
                    ),
                )
            }
        }.sortedByDescending { it.updated }
    }.getOrElse { error ->
        throw IllegalStateException(
            "Chat history could not be read. The original archive is preserved.",
            error,
        )
    }

    /**
     * Drops any stored thread with the same id and appends the new one; the stored order does not
     * matter because read sorts by updated.
     */
    fun save(thread: HealthYantraConversation) {
        write(read().filterNot { it.id == thread.id } + thread)
    }

    /**
     * Deleting an id that is not stored rewrites the same list unchanged.
     */
    fun delete(id: String) {
        write(read().filterNot { it.id == id })
    }

    private fun write(threads: List<HealthYantraConversation>) {
        val array = JSONArray()
        threads.forEach { thread ->
            array.put(
                JSONObject()
                    .put("id", thread.id)
                    .put("title", thread.title)
                    .put("archived", thread.archived)
                    .put("scope", thread.scope)
                    .put("updated", thread.updated)
                    .put(
                        "messages",
                        JSONArray().also { messages ->
                            thread.messages.forEach { message ->
                                messages.put(
                                    JSONObject()
                                        .put("id", message.id)
                                        .put("role", message.role)
                                        .put("text", message.text),
                                )
                            }
                        },
                    ),
            )
        }
        // The whole history is written as one string, so a false result means the entire update is
        // reported as not saved.
        if (!writeRaw(array.toString())) {
            throw IllegalStateException("Chat history could not be saved.")
        }
    }
}
