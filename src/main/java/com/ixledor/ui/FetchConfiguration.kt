/*
 * Suspending wrapper that returns the configuration JSONObject from
 * HealthyantraAccountApi.configuration.
 */
package com.ixledor.ui

import org.json.JSONObject

private suspend fun fetchConfiguration(): JSONObject = HealthyantraAccountApi.configuration()
