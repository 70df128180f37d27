package com.ixledor.ble

/** Oura: stores the model on the device's registry row; failures are ignored. */
internal class OuraSourceSetModel(
    private val coordinator: SourceCoordinator, private val id: String, private val model: String
) {
    suspend operator fun invoke() {
        runCatching {
            // A failure here is swallowed, so invoke never throws to its caller.
            coordinator.registry.setModel(id, model)
        }
    }
}
