package com.ixledor.testcentre

/** One row of the test centre: switching it on activates its [domain]. */
enum class TestMode(val domain: TestDomain) {
    CONNECTION(TestDomain.CONNECTION),
    HRV(TestDomain.HRV),
    RECOVERY(TestDomain.RECOVERY),
    STEPS(TestDomain.STEPS),
    WORKOUTS(TestDomain.WORKOUTS),
    DISPLAY(TestDomain.DISPLAY);

    /** Same as the domain's id, so a mode finds the log lines tagged for it. */
    val id: String get() = domain.id
}
