package com.ixledor.testcentre

/**
 * Area of the app a test-centre mode watches. [id] tags the log lines written for the domain
 * ("[id] line"), and keys those lines when a report is built.
 */
enum class TestDomain(val id: String) {
    CONNECTION("connection"),
    HRV("hrv"),
    RECOVERY("recovery"),
    STEPS("steps"),
    WORKOUTS("workouts"),
    DISPLAY("display"),
}
