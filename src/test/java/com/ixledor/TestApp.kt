package com.ixledor

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The app as the tests run it. After each test it runs what the test left queued on the main looper: Robolectric's
 * reset would throw that away, and a dispatch of Compose's UI dispatcher that is thrown away stalls it for the
 * rest of the run, so no later Compose test gets idle.
 */
class TestApp : NoopApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}
    override fun prepareTest(test: Any) {}
    override fun afterTest(method: Method) = shadowOf(Looper.getMainLooper()).idle()
}
