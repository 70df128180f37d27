package com.ixledor

import android.os.Looper
import androidx.core.content.FileProvider
import com.ixledor.data.WhoopDatabase
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The app as the tests run it. After each test it runs what the test left queued on the main looper: Robolectric's
 * reset would throw that away, and a dispatch of Compose's UI dispatcher that is thrown away stalls it for the
 * rest of the run, so no later Compose test gets idle. It also lets go of what the process keeps across tests
 * although each test has its own data folder: the database singleton, the strap link, WorkManager and FileProvider's roots.
 */
class TestApp : NoopApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}
    override fun prepareTest(test: Any) {}
    override fun afterTest(method: Method) {
        shadowOf(Looper.getMainLooper()).idle()
        // Not closed: what the test left running may still read it; the next test opens its own.
        WhoopDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The strap link and its repository are process-wide too: the next test's application gets its own.
        for (field in listOf("client", "repository")) {
            com.ixledor.ble.WhoopConnectionService::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // WorkManager keeps the first application it was started with, and with it that test's database.
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }
}
