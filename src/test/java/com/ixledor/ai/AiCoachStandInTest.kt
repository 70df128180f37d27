package com.ixledor.ai

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The coach against the provider stand-in (stubs/ai-server), reached as its Custom server. */
@RunWith(RobolectricTestRunner::class)
class AiCoachStandInTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun newCoach(): AiCoach {
        val db = Room.inMemoryDatabaseBuilder(ctx, WhoopDatabase::class.java).allowMainThreadQueries().build()
        return AiCoach(WhoopRepository(db))
    }

    @Test
    fun questionStreamsAnAnswerBuiltFromWhatWasSent() = runBlocking {
        AiKeyStore.write(ctx, AiProvider.CUSTOM, KEY)
        val deltas = mutableListOf<String>()
        newCoach().chatStream(
            appCtx = ctx,
            history = listOf(ChatMsg(role = "user", text = "How did I sleep last night?")),
            provider = AiProvider.CUSTOM,
            model = "coach-small",
            consented = true,
            customBaseUrl = baseUrl,
            onToken = { deltas += it },
        )
        val reply = deltas.joinToString("")
        assertTrue(deltas.size > 1)
        assertTrue(reply, reply.startsWith("You asked: \"How did I sleep last night?\". coach-small read 1 message(s)"))
    }

    @Test
    fun modelListLoads() = runBlocking {
        AiKeyStore.write(ctx, AiProvider.CUSTOM, KEY)
        assertEquals(listOf("coach-small", "coach-large"), newCoach().fetchModels(ctx, AiProvider.CUSTOM, baseUrl))
    }

    @Test
    fun rejectedKeyIsReportedAsSuchAndListsNoModels() = runBlocking {
        AiKeyStore.write(ctx, AiProvider.CUSTOM, "not-the-key")
        val coach = newCoach()
        try {
            coach.chatStream(ctx, listOf(ChatMsg(role = "user", text = "Hi")), AiProvider.CUSTOM, "coach-small", false, baseUrl) { }
            fail("a rejected key must fail the chat")
        } catch (e: AiKeyRejectedException) {
            assertEquals("Custom server rejected the API key. Check it in Coach settings.", e.message)
        }
        assertEquals(emptyList<String>(), coach.fetchModels(ctx, AiProvider.CUSTOM, baseUrl))
    }

    companion object {
        private const val KEY = "stand-in-key"
        private lateinit var server: Process
        private lateinit var baseUrl: String

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = ProcessBuilder("python3", File("stubs/ai-server/ai_server.py").absolutePath, "--port", "0", "--key", KEY)
                .redirectErrorStream(true).start()
            val line = server.inputStream.bufferedReader().readLine() ?: error("stand-in did not start")
            baseUrl = line.substringAfter("listening on ").trim()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.destroy()
        }
    }
}
