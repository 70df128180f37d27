package com.ixledor.ai

/** How a custom server takes the saved key: `Authorization: Bearer <key>` or `x-api-key: <key>`. */
enum class CustomAiAuthHeader { BEARER, X_API_KEY }
