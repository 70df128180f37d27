package com.ixledor.ai

/**
 * The coach's model providers. [endpoint] takes the chat request ([GEMINI]'s is the models base,
 * to which the model and method are appended); CUSTOM has none of its own, its URLs come from the
 * user's base URL.
 */
enum class AiProvider(val displayName: String, val endpoint: String, val modelsEndpoint: String) {
    OPENAI("OpenAI", "https://api.openai.com/v1/chat/completions", "https://api.openai.com/v1/models"),
    ANTHROPIC("Anthropic", "https://api.anthropic.com/v1/messages", "https://api.anthropic.com/v1/models"),
    GEMINI("Gemini", "https://generativelanguage.googleapis.com/v1beta/models", "https://generativelanguage.googleapis.com/v1beta/models"),
    CUSTOM("Custom server", "", ""),
}
