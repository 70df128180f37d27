/*
 * Runs on-device speech recognition for the Coach chat and reports text through three callbacks.
 * start() checks the API level, on-device support and microphone permission, and reports any gap
 * through onError. If all pass, it creates a fresh recognizer asking for free-form, partial
 * results in the default locale. Partial text goes to onPartial, and the top final candidate goes
 * to onFinal. The isRecording flag is set after listening begins and cleared by stop, destroy,
 * onResults or onError.
 */
package com.ixledor.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import androidx.core.content.ContextCompat

import com.ixledor.R

import java.util.Locale

/**
 * Voice input for the Coach chat, strictly on-device via SpeechRecognizer:
 * on Android 12+ the on-device recognizer is requested explicitly.
 *
 * Must be created and driven on the main thread (SpeechRecognizer requires it).
 */
class CoachVoiceInput(
    private val context: Context,
    private val onPartial: (String) -> Unit,
    private val onFinal: (String) -> Unit,
    private val onError: (String) -> Unit,
) {
    /** Availability is an API check; permission is runtime. Check both before use. */
    val requiredPermission: String = Manifest.permission.RECORD_AUDIO

    /**
     * True only on Android 12 (API 31) or later and when the device reports on-device recognition
     * support.
     */
    val isAvailable: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            SpeechRecognizer.isOnDeviceRecognitionAvailable(context)

    val isPermissionGranted: Boolean
        get() = ContextCompat.checkSelfPermission(context, requiredPermission) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Guards start against double starts and stop against stopping an idle session; listener
     * callbacks also clear it.
     */
    private var isRecording = false

    private var recognizer: SpeechRecognizer? = null

    fun recording(): Boolean = isRecording

    fun start() {
        if (isRecording) return
        if (!isAvailable) {
            onError(context.getString(R.string.coach_voice_error_unavailable))
            return
        }
        if (!isPermissionGranted) {
            onError(context.getString(R.string.coach_voice_error_permission))
            return
        }
        // Any earlier recognizer is destroyed before a new one is created, so only one listener is
        // ever attached.
        recognizer?.destroy()
        // createOnDeviceSpeechRecognizer exists only from API 31; since isAvailable already
        // required it, this branch is not taken after the checks above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(context).also { created ->
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // Partial results make the engine call onPartialResults while the user is still
                // speaking.
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            }
            created.setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) = Unit
                override fun onBeginningOfSpeech() = Unit
                override fun onRmsChanged(rmsdB: Float) = Unit
                override fun onBufferReceived(buffer: ByteArray?) = Unit
                override fun onEndOfSpeech() = Unit
                // The flag is cleared before the callback, so onError handlers can call start
                // again right away.
                override fun onError(error: Int) {
                    isRecording = false
                    this@CoachVoiceInput.onError(mapError(error))
                }
                override fun onResults(results: Bundle?) {
                    isRecording = false
                    // Takes the first entry of the candidate list, or an empty string when the
                    // bundle or list is missing; onFinal still fires with an empty string.
                    val text = results
                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull().orEmpty()
                    onFinal(text)
                }
                override fun onPartialResults(partialResults: Bundle?) {
                    val text = partialResults
                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull().orEmpty()
                    // Empty partials are skipped so the live text is not blanked between updates.
                    if (text.isNotEmpty()) onPartial(text)
                }
                override fun onEvent(eventType: Int, params: Bundle?) = Unit
            })
            created.startListening(intent)
            isRecording = true
        }
    }

    fun stop() {
        if (!isRecording) return
        // Cleared at once, though onResults or onError may still arrive later and clear it again.
        isRecording = false
        // Ask the engine to finalise; onResults or onError follows.
        recognizer?.stopListening()
    }

    /**
     * Works in any state; nulling the field means the next start builds a new recognizer.
     */
    fun destroy() {
        isRecording = false
        recognizer?.destroy()
        recognizer = null
    }

    private fun mapError(error: Int): String = when (error) {
        SpeechRecognizer.ERROR_AUDIO -> context.getString(R.string.coach_voice_error_audio)
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> context.getString(R.string.coach_voice_error_permission)
        SpeechRecognizer.ERROR_SERVER -> context.getString(R.string.coach_voice_error_server)
        // No match and speech timeout both mean nothing usable was heard, so they share one
        // message; unlisted codes get the generic text.
        SpeechRecognizer.ERROR_NO_MATCH,
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> context.getString(R.string.coach_voice_error_no_speech)
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> context.getString(R.string.coach_voice_error_busy)
        else -> context.getString(R.string.coach_voice_error_generic)
    }
}
