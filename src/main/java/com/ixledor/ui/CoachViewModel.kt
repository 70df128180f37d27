/*
 * Holds the coach chat and its settings as public state flows that the screens collect, and runs
 * its work on a private scope that onCleared cancels. Each send appends the user message and an
 * empty placeholder, then hands the reply to a CoachSendJob tagged with the current
 * transcriptGeneration. persistMessages saves the transcript to the conversation library and the
 * database. The shown transcript is tied to a local day, and a transcript from an earlier day is
 * retired before a new message or brief is added.
 */
package com.ixledor.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ixledor.NoopApplication
import com.ixledor.ai.AiCoach
import com.ixledor.ai.AiKeyStore
import com.ixledor.ai.AiProvider
import com.ixledor.ai.ChatMsg
import com.ixledor.ai.CustomAiAuthHeader
import com.ixledor.data.WhoopDao
import com.ixledor.data.WhoopDatabase
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The coach screen's and its settings' state: the transcript, the conversation library and the provider choice. */
class CoachViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Naming the JVM getter app() keeps it from clashing with AndroidViewModel's own
     * getApplication().
     */
    @get:JvmName("app")
    val application: Application = app
    private val deviceId = AiCoachDeviceIdLambda(app)
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and work starts on the
     * main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val aiCoach = AiCoach((application as NoopApplication).repository, deviceId)
    val coachDao: WhoopDao = WhoopDatabase.get(application).whoopDao()
    val conversationLibrary = HealthYantraConversationStore(application)

    val _messages = MutableStateFlow<List<ChatMsg>>(emptyList())
    val messages: StateFlow<List<ChatMsg>> = _messages
    val _sending = MutableStateFlow(false)
    val _error = MutableStateFlow<String?>(null)
    val _keyRejected = MutableStateFlow(false)
    val _consent = MutableStateFlow(AiKeyStore.readConsent(application))
    val _provider = MutableStateFlow(CoachProviderPrefs.provider(application))
    val _model = MutableStateFlow(CoachProviderPrefs.model(application))
    val _customBaseUrl = MutableStateFlow(CoachProviderPrefs.customBaseUrl(application))
    val _customAuthHeader = MutableStateFlow(CoachProviderPrefs.customAuthHeader(application))
    /**
     * Checked for the provider read at construction; setProvider and saveKey refresh it.
     */
    val _hasKey = MutableStateFlow(AiKeyStore.read(application, _provider.value) != null)
    val _models = MutableStateFlow<List<String>>(emptyList())
    val _history = MutableStateFlow<List<HealthYantraConversation>>(emptyList())
    val _briefStatus = MutableStateFlow<String?>(null)
    val _briefGenerating = MutableStateFlow(false)
    val briefSettings = CoachBriefSettings.from(application)

    /** Changes whenever the shown transcript is replaced, so a reply to an older one is dropped. */
    var transcriptGeneration: String = UUID.randomUUID().toString()
    /**
     * Null until persistMessages first saves the transcript and assigns a new id.
     */
    var currentConversationId: String? = null
    /** Local epoch day of the shown transcript. */
    var conversationDay: Long? = null

    init {
        scope.launch {
            // A failed database read leaves the transcript empty rather than failing the launch.
            val rows = runCatching { coachDao.coachMessages() }.getOrDefault(emptyList())
            runCatching { CoachLoadPersistedMessagesLambda(rows, this@CoachViewModel)() }
                .onFailure { _error.value = it.message }
            // A brief made in the background shows once, in today's transcript.
            briefSettings.consumeStoredBrief()?.let {
                // Retiring first puts the brief into a fresh transcript when the loaded one is
                // from an earlier day.
                retireStaleConversationIfNeeded()
                appendMessage(ChatMsg(role = "assistant", text = application.getString(com.ixledor.R.string.coach_today_brief_format, it)))
                conversationDay = LocalDate.now().toEpochDay()
                persistMessages()
            }
        }
    }

    /** The conversations of the active account. */
    fun historyScope(): String = deviceId()

    fun historyRead(): List<HealthYantraConversation> = conversationLibrary.read()

    fun refreshHistory() {
        // Lists conversations of the active scope plus those marked "legacy-unassigned". A read
        // failure shows its message and empties the list.
        _history.value = runCatching { historyRead().filter { it.scope == historyScope() || it.scope == "legacy-unassigned" } }
            .getOrElse { _error.value = it.message; emptyList() }
    }

    fun appendMessage(msg: ChatMsg) {
        _messages.value = _messages.value + msg
    }

    /** Sends [text] and streams the reply into a placeholder message. */
    fun send(text: String) {
        val q = text.trim()
        // Blank text is ignored, and so is a second send while a reply is pending.
        if (q.isEmpty() || _sending.value) return
        retireStaleConversationIfNeeded()
        if (conversationDay == null) conversationDay = LocalDate.now().toEpochDay()
        val placeholder = ChatMsg(role = "assistant", text = "")
        // Both messages are added in one assignment. The job gets the placeholder's id and an
        // empty text holder, along with the generation captured now.
        _messages.value = _messages.value + ChatMsg(role = "user", text = q) + placeholder
        _error.value = null
        _keyRejected.value = false
        _sending.value = true
        val job = CoachSendJob(application, this, historyScope(), transcriptGeneration, Ref.ObjectRef<String>().apply { element = "" }, placeholder.id)
        scope.launch { job.run() }
    }

    /** Starts an empty transcript once the shown one belongs to an earlier day. */
    fun retireStaleConversationIfNeeded() {
        val day = conversationDay ?: return
        // An empty transcript is kept whatever its day, while a non-empty one from yesterday is
        // cleared.
        if (day != LocalDate.now().toEpochDay() && _messages.value.isNotEmpty()) newConversation()
    }

    fun newConversation() {
        transcriptGeneration = UUID.randomUUID().toString()
        currentConversationId = null
        conversationDay = null
        _messages.value = emptyList()
        // Clearing _sending re-enables Send at once, even if a reply job for the old transcript is
        // still running.
        _sending.value = false
    }

    /** Saves the transcript to the library and mirrors it into the database. */
    suspend fun persistMessages() {
        val msgs = _messages.value
        if (msgs.isEmpty()) return
        val id = currentConversationId ?: UUID.randomUUID().toString().also { currentConversationId = it }
        // An untitled transcript takes the first 40 characters of its first user message. With no
        // user message, as in a brief-only transcript, it takes the first line of the first
        // message.
        val title = msgs.firstOrNull { it.role == "user" }?.text?.take(40) ?: msgs.first().text.lineSequence().first().take(40)
        // An existing title wins, so a rename survives later saves of the same conversation.
        val existing = runCatching { historyRead().firstOrNull { it.id == id } }.getOrNull()
        runCatching {
            conversationLibrary.save(HealthYantraConversation(id, existing?.title ?: title, false, System.currentTimeMillis(), msgs, historyScope()))
        }.onFailure { _error.value = it.message }
        // The top-level persistMessages mirrors the transcript into the database, along with the
        // provider's name.
        com.ixledor.ui.persistMessages(msgs, _provider.value.name, this)
        refreshHistory()
    }

    fun openConversation(id: String) {
        val c = runCatching { historyRead().firstOrNull { it.id == id } }.getOrNull() ?: return
        transcriptGeneration = UUID.randomUUID().toString()
        currentConversationId = c.id
        // updated is in milliseconds, so dividing by 1000 gives seconds. The resulting day means a
        // conversation from an earlier day retires on the next send.
        conversationDay = localEpochDay(c.updated / 1000)
        _messages.value = c.messages
        _sending.value = false
    }

    fun renameConversation(id: String, title: String) {
        val c = runCatching { historyRead().firstOrNull { it.id == id } }.getOrNull() ?: return
        // Saves a copy with only the title changed.
        runCatching { conversationLibrary.save(c.copy(title = title)) }.onFailure { _error.value = it.message }
        refreshHistory()
    }

    fun deleteConversation(id: String) {
        runCatching { conversationLibrary.delete(id) }.onFailure { _error.value = it.message }
        // Deleting the shown conversation also clears the transcript, so it is not saved back.
        if (id == currentConversationId) newConversation()
        refreshHistory()
    }

    // ---- Settings ----

    fun setProvider(p: AiProvider) {
        CoachProviderPrefs.setProvider(application, p)
        _provider.value = p
        // Reloaded after the provider is stored, since model keys are per provider.
        _model.value = CoachProviderPrefs.model(application)
        _hasKey.value = AiKeyStore.read(application, p) != null
        _models.value = emptyList()
    }

    fun setModel(model: String) {
        CoachProviderPrefs.setModel(application, _provider.value, model)
        _model.value = model.trim()
    }

    fun setCustomBaseUrl(url: String) {
        CoachProviderPrefs.setCustomBaseUrl(application, url)
        _customBaseUrl.value = url.trim()
    }

    fun setCustomAuthHeader(h: CustomAiAuthHeader) {
        CoachProviderPrefs.setCustomAuthHeader(application, h)
        _customAuthHeader.value = h
    }

    fun saveKey(key: String) {
        AiKeyStore.write(application, _provider.value, key)
        // Read back from the store after the write rather than assumed.
        _hasKey.value = AiKeyStore.read(application, _provider.value) != null
        _keyRejected.value = false
    }

    fun setConsent(on: Boolean) {
        AiKeyStore.writeConsent(application, on)
        _consent.value = on
    }

    fun loadModels() {
        scope.launch {
            _models.value = aiCoach.fetchModels(application, _provider.value, _customBaseUrl.value, _customAuthHeader.value)
        }
    }

    fun generateBrief() {
        // Ignored while a brief is already being generated.
        if (_briefGenerating.value) return
        _briefGenerating.value = true
        _briefStatus.value = null
        scope.launch { generateBriefNow(application, this@CoachViewModel) }
    }

    override fun onCleared() = scope.cancel()

    companion object {
        // Converts in the phone's time zone, so in a zone behind UTC, epoch second 0 gives day −1.
        fun localEpochDay(epochSec: Long): Long =
            Instant.ofEpochSecond(epochSec).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay()
    }
}
